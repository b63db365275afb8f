package com.i2c.mcpcc.iftmanagebnf.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.procoptsfieldlocaldb.response.ResponsePayload
import com.i2c.mcpcc.response.ProcGroup
import com.i2c.mcpcc.response.ProcOptFieldList
import com.i2c.mobile.base.widget.AbstractInputWidget
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * The beneficiary's personal-detail screen of m_IftMngBeneficiary (named by the transfer review; its screen is not in this app's sources).
 * It is an [MCPBaseFragment] form ([DynamicVerificationFragment]) of the fields the review hands on under this class's name
 * ("screenInfoBeanList"), showing the beneficiary's values; Continue keeps what is entered for [IftAccountDetail].
 */
open class IftPersonalDetail : DynamicVerificationFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = javaClass.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_ift_beneficiary_detail, container, false)
        return contentView
    }

    override fun getViewResId(): Int = R.id.llBnfDetail

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ((contentView.findViewById<View>(R.id.btnContinue) as BaseWidgetView).widgetView as ButtonWidget)
            .setTouchListener { if (validated()) onContinue() }
        ((contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as BaseWidgetView).widgetView as ButtonWidget)
            .setTouchListener { moduleContainerCallback.popCurrentModule() }
    }

    /** Every field is checked and shows its own error; true when all pass. */
    private fun validated(): Boolean =
        findWidgetViews(contentView).map { (it.widgetView as? AbstractInputWidget)?.validate() ?: true }.all { it }

    /** The fields are drawn each time the page is shown; after the server refused the details, each shows at once what is wrong. */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && contentView != null) {
            @Suppress("UNCHECKED_CAST")
            val fields = (moduleContainerCallback.getSharedObjData("screenInfoBeanList") as? Map<String, List<ProcOptFieldList>>)?.get(javaClass.simpleName)
            drawVerificationFields(ResponsePayload().apply { verificationFields = listOf(ProcGroup().apply { procOptFieldList = fields }) })
            if ("Y" == moduleContainerCallback.getData("performInitialValidtion")) validated()
        }
    }

    /** The personal details go on to the account's screen. */
    protected open fun onContinue() {
        moduleContainerCallback.addSharedDataObj(IftPersonalDetail::class.java.simpleName, parametersValues)
        moduleContainerCallback.goNext()
    }
}
