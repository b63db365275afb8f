package com.i2c.mcpcc.manage_bank_account.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.manage_bank_account.response.PlaidAccountResponse
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.model.EventMessage

/**
 * The bank accounts just linked through Plaid (shared "plaidAccList"); the one the user picks is
 * handed, as an added bank account, to the screen that started the linking (the module's callback).
 * Linked to pay a card enrolment's deposit ("plaidFee" given), it shows what paying from the bank takes.
 */
class PlaidAccountList : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = PlaidAccountList::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.plaid_account_list, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // the fees of paying from the bank (the card enrolment's deposit) show only when given
        contentView.findViewById<View>(R.id.lblPlaidFee).visibility =
            if (moduleContainerCallback?.getData("plaidFee").isNullOrEmpty()) View.GONE else View.VISIBLE
        val list = contentView.findViewById<LinearLayout>(R.id.llPlaidAccounts)
        @Suppress("UNCHECKED_CAST")
        val accounts = moduleContainerCallback?.getSharedObjData("plaidAccList") as? List<PlaidAccountResponse>
        for (account in accounts.orEmpty()) {
            val row = Button(context)
            row.text = "${account.bankName} ${account.accountName} ${account.bankLast4No}"
            row.tag = account.achSrNo
            row.setOnClickListener { onAccountPicked(account) }
            list.addView(row)
        }
    }

    private fun onAccountPicked(account: PlaidAccountResponse) {
        val event = EventMessage()
        event.setFromAddBankAccount(true)
        event.achSrNo = account.achSrNo
        event.bankName = account.bankName
        event.bankLast4No = account.bankLast4No
        // the session's bank list no longer holds all the user's banks
        Methods.saveVerifiedBanks(null)
        val callback = moduleContainerCallback?.moduleCallBack()
        moduleContainerCallback?.popCurrentModule()
        // once the screen below is back
        Handler(Looper.getMainLooper()).post { callback?.onSuccess(event) }
    }
}
