/*
 * Confirms a placed plastic card order. Its home button puts "refreshUI" in the module container's
 * shared data and jumps to MyCards, which removes that flag and fetches the cards again. The back
 * button only steps back and sets no flag. Each time the screen becomes visible it updates the
 * parent navigation and sets up the details view.
 */
package com.i2c.mcpcc.mycard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class OrderPlasticCardSuccess : MCPBaseFragment() {

    /**
     * Assigned in onActivityCreated and null before it.
     */
    private var transferDetailsDynamicView: LinearLayout? = null

    private fun startHomeScreen() {
        // The flag is set before the jump, so MyCards finds it once it becomes visible.
        moduleContainerCallback?.addSharedDataObj("refreshUI", true)
        moduleContainerCallback?.jumpTo(MyCards::class.java.simpleName)
    }


    private val continueToHomeListener: IWidgetTouchListener = IWidgetTouchListener {
        startHomeScreen()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = OrderPlasticCardSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(
            R.layout.fragment_order_plastic_success,
            container,
            false
        )
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        transferDetailsDynamicView = contentView.findViewById(R.id.transferDetailsDynamicView)
        val successButton = (contentView.findViewById<View>(R.id.btnGotoHome) as BaseWidgetView).getWidgetView()
        // The listener is attached only when the widget is a ButtonWidget; otherwise the home
        // button does nothing.
        if (successButton is ButtonWidget) {
            successButton.setTouchListener(continueToHomeListener)
        }
    }

    /**
     * Returning true marks the press as handled after going to the previous page.
     */
    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback?.goPrev()
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback?.updateParentNavigation(
                context, OrderPlasticCardSuccess::class.java.simpleName
            )
            // Receives null if the screen becomes visible before onActivityCreated has assigned
            // the view.
            initializeFLVerifyScreen(
                transferDetailsDynamicView, true, 1
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
