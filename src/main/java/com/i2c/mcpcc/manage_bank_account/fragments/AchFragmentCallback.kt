package com.i2c.mcpcc.manage_bank_account.fragments

import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.model.EventMessage

/** Hands the bank account that the ACH module added (an EventMessage) to the screen that started PlaidParent. */
class AchFragmentCallback(private val plaidParent: PlaidParent) : BaseFragment.FragmentCallback {

    override fun onSuccess(vararg data: Any?) {
        (data.firstOrNull() as? EventMessage)?.let { plaidParent.mPlaidCallBacks.handleEvent(it) }
    }

    override fun onFailure() {
    }
}
