/*
 * Shows a success screen from its own layout. After activity creation it points manualDataFL at
 * its container. The button tagged "3" or the left button returns by popping the back stack, and
 * each time the screen becomes visible it pushes its vc_id to the parent navigation.
 */
package com.i2c.mcpcc.changepassword.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicDialogFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DialogCallback

class ChangePwdSuccess : DynamicDialogFragment(), DialogCallback {

    companion object{
        private const val BACK_TO_HOME_BTN_IDENTIFIER = "3"
    }

    private fun initialize() {
        manualDataFL = R.id.changePwdSuccessContainer
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate, so the base class already sees it.
        vc_id = getString(R.string.ChangePasswordSuccess)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.change_password_success, container, false)
        return contentView
    }

    /**
     * Only tag "3" is handled; clicks with any other tag are ignored.
     */
    override fun onButtonClick(tag: String, vcid: String) {
        when(tag) {
            BACK_TO_HOME_BTN_IDENTIFIER -> {
                requireActivity().supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Returning true reports the left button as handled after the pop.
     */
    override fun onLeftButtonClicked(): Boolean {
        requireActivity().supportFragmentManager.popBackStack()
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(activity, vc_id)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onTextChange(tag: String) {

    }
}
