/*
 * Shows the success screen after a card-to-card transfer and offers two ways on: starting another
 * transfer, or leaving for transfer history. The setup runs in a fixed order. onCreate sets vc_id,
 * onCreateView inflates contentView, and onActivityCreated wires the buttons once that view
 * exists. Both the back button and the history button leave through closeModule. onRefreshUI and
 * setMenuVisibility keep the navigation bar, bottom menu and background in step with whether this
 * fragment is the one showing.
 */
package com.i2c.mcpcc.sharefunds.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class C2cTransferSuccess : MCPBaseFragment() {

    private fun clearC2cForm()
    {
        // The clearForm flag goes into shared data before the jump, so it is already set by the
        // time the C2cTransfer screen is reached.
        moduleContainerCallback.addSharedDataObj("clearForm", true)
        moduleContainerCallback.jumpTo("C2cTransfer")
    }

    private fun initUI(){
        // Each lookup and cast is null-safe. If a button is missing or its widget is not a
        // ButtonWidget, that button gets no touch listener and nothing fails.
        val btnRegister = contentView.findViewById<BaseWidgetView>(R.id.btnMakeAnotherTransfer)
        val btnViewTransferHistory = contentView.findViewById<BaseWidgetView>(R.id.btnViewTransferHistory)

        (btnRegister?.widgetView as? ButtonWidget)?.setTouchListener {
            clearC2cForm()
        };


        (btnViewTransferHistory?.widgetView as? ButtonWidget)?.setTouchListener {
            // The stack is cleared first and transfer history is added afterwards, so history
            // opens on a stack that no longer holds this success screen.
            closeModule()
            addFragmentOnTop("m_TransferHistory")
        };

    }

    override fun onLeftButtonClicked(): Boolean {
        // Returning true reports the left button as handled once the module has been closed.
        closeModule()
        return true
    }

    fun closeModule() {
        clearBackStackInclusive(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate, so the base class already has this screen's id while
        // it initialises.
        vc_id = C2cTransferSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_success_card_to_card, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun onRefreshUI() {
        super.onRefreshUI()
        moduleContainerCallback.updateNavigation(context, C2cTransferSuccess::class.java.simpleName)
        controller().showBottomMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, C2cTransferSuccess::class.java.simpleName)
            moduleContainerCallback.updateBackGroundImage(true)
            // The scroll view's layout animation is scheduled again each time the fragment becomes
            // visible, not only on first display.
            val v = contentView?.findViewById<ScrollView>(R.id.svView)
            v?.scheduleLayoutAnimation()
        } else {
            // The background image is switched off whenever the fragment is hidden, undoing what
            // the visible branch set.
            moduleContainerCallback.updateBackGroundImage(false)
        }
    }
}
