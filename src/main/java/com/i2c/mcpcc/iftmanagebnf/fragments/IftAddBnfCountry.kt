package com.i2c.mcpcc.iftmanagebnf.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.beneficiaries.service.BeneficiaryService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.ift.network.IftAccountDetailService
import com.i2c.mcpcc.iftmanagebnf.datamodels.BnfCountriesResponse
import com.i2c.mcpcc.iftmanagebnf.datamodels.IftAccountDetailDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.response.ProcOptFieldList
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * The country screen of m_IftMngBeneficiary: the countries the server takes beneficiaries for, a button each, tagged with the
 * country's serial number; the one picked ("selectedCountry") gives the new beneficiary's fields ([openDetails]).
 */
class IftAddBnfCountry : MCPBaseFragment() {

    companion object {
        /** The ids (case ignored) that the transfer review puts on the personal screen; the others are the account's. */
        private val PROFILE_FIELD_IDS = listOf("givenName", "CPF", "addressLine1", "addressLine2", "addressLine3", "familyName",
            "province", "city", "country", "contact_no", "email")

        /**
         * Asks the server for a beneficiary's fields (iftReqBean.ccSrNo, and iftReqBean.recepiantSrNo to edit one) and opens
         * [IftPersonalDetail] / [IftAccountDetail] with them, split as the transfer review splits them (all on the account's
         * screen when there are two personal fields or fewer, or no account fields).
         */
        fun openDetails(screen: MCPBaseFragment, params: Map<String, String>) {
            screen.showProgressDialog()
            AppManager.getServiceManager().getService(IftAccountDetailService::class.java).getIftAccountDetail(params)
                .enqueue(object : RetrofitCallback<ServerResponse<IftAccountDetailDao?>?>(screen.activity) {
                    override fun onError(responseCode: ResponseCodes) {
                        super.onError(responseCode)
                        screen.hideProgressDialog()
                    }

                    override fun onSuccess(result: ServerResponse<IftAccountDetailDao?>?) {
                        screen.hideProgressDialog()
                        val fields = result?.responsePayload?.recepiantProcList.orEmpty().filter { !it.procFieldId.isNullOrEmpty() }
                        if (fields.isEmpty()) return
                        val (profile, account) = fields.partition { f -> PROFILE_FIELD_IDS.any { it.equals(f.procFieldId, true) } }
                        val screens = HashMap<String, List<ProcOptFieldList>>()
                        if (profile.size <= 2 || account.isEmpty()) {
                            screens[IftAccountDetail::class.java.simpleName] = fields
                        } else {
                            screens[IftPersonalDetail::class.java.simpleName] = profile
                            screens[IftAccountDetail::class.java.simpleName] = account
                        }
                        // the personal details entered for another beneficiary are not this one's
                        screen.moduleContainerCallback.removeSharedDataObj(IftPersonalDetail::class.java.simpleName)
                        screen.moduleContainerCallback.addSharedDataObj("screenInfoBeanList", screens)
                        screen.moduleContainerCallback.jumpTo(screens.keys.first { screens.size == 1 || it == IftPersonalDetail::class.java.simpleName })
                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = javaClass.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_ift_add_bnf_country, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showProgressDialog()
        AppManager.getServiceManager().getService(BeneficiaryService::class.java).getBnfCountries()
            .enqueue(object : RetrofitCallback<ServerResponse<BnfCountriesResponse>>(activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(result: ServerResponse<BnfCountriesResponse>?) {
                    hideProgressDialog()
                    val list = contentView.findViewById<LinearLayout>(R.id.llCountries)
                    for (country in result?.responsePayload?.countryList.orEmpty()) {
                        val row = ButtonWidget(activity)
                        row.tag = country.key
                        row.setText(country.value)
                        row.setTouchListener { onCountryPicked(country) }
                        list.addView(row)
                    }
                }
            })
    }

    /** A new beneficiary of that country: Save adds it (no recepiantSrNo, the country's ccSrNo). */
    private fun onCountryPicked(country: KeyValuePair) {
        moduleContainerCallback.addSharedDataObj("editbeneficiary", "N")
        moduleContainerCallback.addSharedDataObj("selectedCountry", country)
        openDetails(this, mapOf("iftReqBean.ccSrNo" to country.key))
    }
}
