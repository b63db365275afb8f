package com.i2c.mcpcc.iftmanagebnf.fragments

import com.i2c.mcpcc.beneficiaries.service.BeneficiaryService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.ift.utils.enums.IftVcId
import com.i2c.mcpcc.iftmanagebnf.datamodels.BeneficiaryRecepiantDao
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse

/**
 * The beneficiary's account-detail screen of m_IftMngBeneficiary (named by the transfer review; its screen is not in this app's sources).
 * The same [MCPBaseFragment] form as [IftPersonalDetail] for its own fields (all of them when the review drops the personal
 * screen); Save sends them with the personal details to the server (a new beneficiary with its country), then opens the
 * transfer again when the edit came from one, else the beneficiaries.
 */
class IftAccountDetail : IftPersonalDetail() {

    override fun onContinue() {
        val params = HashMap<String, String>()
        @Suppress("UNCHECKED_CAST")
        (moduleContainerCallback.getSharedObjData(IftPersonalDetail::class.java.simpleName) as? Map<String, String>)?.let { params.putAll(it) }
        params.putAll(parametersValues)
        val beneficiary = moduleContainerCallback.getSharedObjData("beneficiary") as? BeneficiaryRecepiantDao
        // an edit names the beneficiary it changes, an add its country
        if ("Y" == moduleContainerCallback.getSharedObjData("editbeneficiary") && beneficiary != null)
            params["iftReqBean.recepiantSrNo"] = beneficiary.recipientSrNo
        else (moduleContainerCallback.getSharedObjData("selectedCountry") as? KeyValuePair)?.let { params["iftReqBean.ccSrNo"] = it.key }
        showProgressDialog()
        AppManager.getServiceManager().getService(BeneficiaryService::class.java).updateBeneficiary(params)
            .enqueue(object : RetrofitCallback<ServerResponse<BeneficiaryRecepiantDao>>(activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(result: ServerResponse<BeneficiaryRecepiantDao>?) {
                    hideProgressDialog()
                    if ("Y" == moduleContainerCallback.getData("isFromTransfer"))
                        addFragmentOnTopWithClearBackStack(null, "m_IntrFndsTransfer")
                    else
                        moduleContainerCallback.jumpTo(IftVcId.IFT_MANAGE_BENEFICIARY.vcId)
                }
            })
    }
}
