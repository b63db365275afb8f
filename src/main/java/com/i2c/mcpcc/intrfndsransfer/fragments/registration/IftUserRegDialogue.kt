/*
 * Fragment that shows a registration section with its content visible at once and sends the user
 * to beneficiary management when its button is tapped. onCreate sets vc_id before super,
 * onCreateView inflates the layout into contentView, and onActivityCreated looks up views in that
 * contentView, hands llMain to setManualDataFL and wires the button. The button calls
 * startManageBeneficiaryModule, which pops this module and pushes the module for task
 * "m_IftMngBeneficiary" with an extra flag.
 */
package com.i2c.mcpcc.intrfndsransfer.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.DynamicDialogFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * Shown once the user is registered: the section is shown at once and, in its own layout, tag "5"
 * is a button leading to beneficiary management.
 */
class IftUserRegDialogue : DynamicDialogFragment() {

    /**
     * Stays null when the tag "5" view is missing or is not a ButtonWidget, and taps then do
     * nothing.
     */
    private var btnAddBeneficiary: ButtonWidget? = null
    lateinit var llMain : LinearLayout
    lateinit var regView : LinearLayout

    private fun clickListener() {
        btnAddBeneficiary?.setTouchListener { startManageBeneficiaryModule() }
    }


    private fun startManageBeneficiaryModule() {
        // The current module is popped first, so the new module replaces it instead of stacking on
        // top of it.
        moduleContainerCallback?.popCurrentModule()
        val item = DashboardMenuItem()
        val taskId = "m_IftMngBeneficiary"
        item.taskId = taskId
        val module = BaseMethods.getFragmentForTaskId(activity, item)

        if (module is ModuleContainer) {
            // Only a ModuleContainer result gets the "addBeneificiary" = "Y" entry; any other
            // fragment type opens without it.
            module.addData("addBeneificiary","Y")
        }
        addFragmentOnTopWithFadeAnimation(module)
    }





    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // contentView is assigned in onCreateView, which runs before this callback, so these
        // lookups find the inflated layout.
        llMain= contentView.findViewById(R.id.llMain)
        regView = contentView.findViewById(R.id.reg_view);
        regView.visibility = View.VISIBLE
        setManualDataFL(llMain)

        // In this layout tag "5" is the button. IftUserRegister's own layout has a label there.
        val widgetBtnAddBeneficiary = contentView.findViewWithTag<View>("5")
        btnAddBeneficiary = (widgetBtnAddBeneficiary as? BaseWidgetView)?.widgetView as? ButtonWidget

        clickListener()


    }

    override fun onCardLoad(cardDao: CardDao) {
        super.onCardLoad(cardDao)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the base class already has this name during its own
        // onCreate.
        vc_id = IftUserRegDialogue::class.java!!.getSimpleName()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        contentView = inflater.inflate(R.layout.fragment_ift_user_reg_dialogue, container, false)
        return contentView
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
