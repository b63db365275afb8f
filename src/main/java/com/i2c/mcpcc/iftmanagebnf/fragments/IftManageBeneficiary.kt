package com.i2c.mcpcc.iftmanagebnf.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.beneficiaries.service.BeneficiaryService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.iftmanagebnf.datamodels.BeneficiaryRecepiantDao
import com.i2c.mcpcc.iftmanagebnf.datamodels.FetchBeneficiariesResponse
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * The first screen of m_IftMngBeneficiary: the user's beneficiaries (name, masked account, country), a button each, tagged
 * with its serial number, that opens its details to edit as the transfer review's edit does; Add goes on to
 * [IftAddBnfCountry], where the module starts when opened with "addBeneificiary" = "Y".
 */
class IftManageBeneficiary : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = javaClass.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_ift_manage_beneficiary, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ((contentView.findViewById<View>(R.id.btnAddBeneficiary) as BaseWidgetView).widgetView as ButtonWidget)
            .setTouchListener { moduleContainerCallback.goNext() }
        if ("Y" == moduleContainerCallback.getData("addBeneificiary")) {
            // once: back from the countries comes to the list
            moduleContainerCallback.removeData("addBeneificiary")
            moduleContainerCallback.goNext()
        }
    }

    /** The list is asked for each time the screen is shown, so a beneficiary just saved is in it. */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible && contentView != null) fetchBeneficiaries()
    }

    private fun fetchBeneficiaries() {
        showProgressDialog()
        AppManager.getServiceManager().getService(BeneficiaryService::class.java).fetchBeneficiaries()
            .enqueue(object : RetrofitCallback<ServerResponse<FetchBeneficiariesResponse>>(activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(result: ServerResponse<FetchBeneficiariesResponse>?) {
                    hideProgressDialog()
                    val list = contentView.findViewById<LinearLayout>(R.id.llBeneficiaries)
                    list.removeAllViews()
                    for (bnf in result?.responsePayload?.recepiantsList.orEmpty()) {
                        val row = ButtonWidget(activity)
                        row.tag = bnf.recipientSrNo
                        row.setText("${bnf.accountTitle.orEmpty()} ${bnf.maskedAccountNo.orEmpty().replace('*', '\u2022')} ${bnf.desc.orEmpty()}")
                        row.setTouchListener { editBeneficiary(bnf) }
                        list.addView(row)
                    }
                }
            })
    }

    private fun editBeneficiary(bnf: BeneficiaryRecepiantDao) {
        moduleContainerCallback.addSharedDataObj("editbeneficiary", "Y")
        moduleContainerCallback.addSharedDataObj("beneficiary", bnf)
        IftAddBnfCountry.openDetails(this, mapOf("iftReqBean.ccSrNo" to bnf.ccSrNo, "iftReqBean.recepiantSrNo" to bnf.recipientSrNo))
    }
}
