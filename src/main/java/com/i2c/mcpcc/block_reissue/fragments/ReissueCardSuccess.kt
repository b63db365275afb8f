/*
 * Last screen of the reissue: it copies the reissue results from module shared data into widget
 * data, loads them into the form and closes the module on button "5" or back.
 */
package com.i2c.mcpcc.block_reissue.fragments

import android.os.Bundle
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * The reissued card (last step of m_ReissueCard): the new and old card as ReissueCardConfirmation
 * left them in the module's widget shared data; button "5" closes the module.
 */
class ReissueCardSuccess : DynamicFormFragment() {

    override fun getViewResId(): Int = R.layout.fragment_reissue_card_success

    override fun getVCID(): String = ReissueCardSuccess::class.java.simpleName

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The copy runs before super.onActivityCreated, so the values are already in the cache
        // when the form is set up and loadSourceData reads them.
        for (source in SHOWN) {
            CacheManager.getInstance().addWidgetData(source.value, baseModuleCallBack.getWidgetSharedData(source.value))
        }
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llReissueSuccess)
        loadSourceData()
        (dynamicFormLayout.findViewWithTag<BaseWidgetView>("5").widgetView as ButtonWidget).setTouchListener { onLeftButtonClicked() }
    }

    override fun onLeftButtonClicked(): Boolean {
        // Back closes the whole module rather than returning to the confirmation step.
        moduleContainerCallback.popCurrentModule()
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) moduleContainerCallback.updateParentNavigation(context, ReissueCardSuccess::class.java.simpleName)
    }

    companion object {
        /**
         * The seven widget sources copied from shared data.
         */
        private val SHOWN = listOf(WidgetSource.blockDetailTitle, WidgetSource.BLOCK_CARD_SUCCESS_DESC, WidgetSource.CARD_MASKEDNO,
            WidgetSource.CARD_STATUS, WidgetSource.CARD_BALANCE, WidgetSource.oldCardNumber, WidgetSource.oldCardStatus)
    }
}
