/*
 * Shows a dynamic-form success screen after backup cards are linked and wires its "link another
 * card" button. onActivityCreated binds the form to llMain, then initView finds widgets by their
 * tag strings, sets wrap-content sizing on one and attaches newBackupLinkClickListener to the
 * button. Tapping the button sends the activity home, pops this screen and opens the module
 * container for the m_LnkPriCrdAsBkupCrd dashboard task with a fade animation.
 */
package com.i2c.mcpcc.linkCards.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.i2c.mcpcc.activity.MCPSecureActivity
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class LinkBackupCardsSuccess : DynamicFormFragment() {

    private val linkAnotherCard = "6"
    private val mergedBalance = "18"


    private fun initView() {

        // findViewWithTag returns null when no widget has the tag, and the safe calls below then
        // skip that widget.
        val linkAnotherCardWitget = dynamicFormLayout.findViewWithTag<BaseWidgetView>(linkAnotherCard)
        val mergedBalanceWidget = dynamicFormLayout.findViewWithTag<BaseWidgetView>(mergedBalance)

        val linearLayout = LinearLayout(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.layoutParams = params

        mergedBalanceWidget?.layoutParams = params

        (linkAnotherCardWitget?.widgetView as? ButtonWidget)?.setTouchListener(newBackupLinkClickListener)

    }

    override fun getViewResId(): Int {
        return R.layout.fragment_link_backup_success;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The form is bound to llMain before initView queries dynamicFormLayout for tagged
        // widgets.
        setManualDataFL(R.id.llMain)
        initView()
        initMandatoryWidgets()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getVCID(): String {
        return LinkBackupCardsSuccess::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set while the base onCreate
        // runs.
        vc_id = LinkBackupCardsSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns true and does nothing else.
     */
    override fun onLeftButtonClicked(): Boolean {
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The parent navigation is updated only when this fragment becomes visible, using the
        // class simple name as the id.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, LinkBackupCardsSuccess::class.java.simpleName)
        }
    }

    /**
     * Steps run in order: progress dialog, home navigation, popping this screen, then adding the
     * container for the dashboard task on top.
     */
    private val newBackupLinkClickListener = IWidgetTouchListener { _ ->
        showProgressDialog()
        activity?.let {
            (it as MCPSecureActivity).goToHome()
        }
        onBackPressed()
        BaseMethods.getFragmentForTaskId(
            activity,
            Methods.getDashboardMenuItem("m_LnkPriCrdAsBkupCrd")
        ).let {
            addFragmentOnTopWithFadeAnimation(it as ModuleContainer)
        }
    }
}
