/*
 * Fragment that shows income-information fields as an editable, prefilled dynamic form and saves
 * the edited values to the income-info service. Each time the fragment becomes visible, it reads
 * the "incomeInfo" proc groups shared through moduleContainerCallback, clears the form container
 * and redraws the fields. On save, it collects parametersValues, adds the shared "procGroupId" and
 * posts them with the card reference number. A successful response replaces the shared
 * "incomeInfo" data and sets "refreshUI". A success dialog is then shown, and closing it navigates
 * back.
 */
package com.i2c.mcpcc.incomeinfo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.i2c.mcpcc.incomeinfo.response.FetchIncomeResponse
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.procoptsfieldlocaldb.response.ResponsePayload
import com.i2c.mcpcc.response.ProcGroup
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.network.api.IncomeInfoApi
import com.i2c.mcpcc.verification.model.FormConfigurations

class EditIncomeInfo : DynamicVerificationFragment() {

    companion object {
        const val EMPLOYMENT_STATUS_TAG = "mblEmploymentStatus"
        const val EMPLOYMENT_STATUS_OTHER_TAG = "mblEmploymentStatusOther"
        const val OCCUPATION_TAG = "mblOccupation"
        const val OCCUPATION_OTHER_TAG = "mblOccupationOther"
        const val REQ_BEAN_PROC_GROUP_ID = "requestBean.groupFieldId"
    }

    override fun getVCID(): String {
        return EditIncomeInfo::class.java.simpleName
    }

    /**
     * contentView is inflated in onCreateView before this runs, so initialize and
     * setupClickListeners can look up views in it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setupClickListeners()
    }

    private fun initialize() {
        // Edit mode and prefill make the base fragment draw editable fields filled with their
        // current values rather than an empty form.
        val configurations = FormConfigurations().apply {
            setEditMode(true)
            setPrefillValues(true)
        }
        setConfigurations(configurations)

        // The bottom padding is the result of BaseMethods.heightAdjustment for the value 65 and
        // this activity, applied to the outer container.
        contentView.findViewById<View>(R.id.editIncomeInfoContainer)
            .setPadding(
                0,
                0,
                0,
                BaseMethods.heightAdjustment(65.toString(), activity)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate so that it is already set while the base class's
        // onCreate runs.
        vc_id = EditIncomeInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater.inflate(
            R.layout.edit_income_info_fragment,
            container,
            false
        )
        return contentView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This is the LinearLayout that the base fragment draws dynamic fields into, and the same one
     * that setMenuVisibility clears.
     */
    override fun getViewResId(): Int = R.id.editIncomeInfoDynamicView

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // Without shared "incomeInfo" data, the previously drawn fields are left as they are.
            if (moduleContainerCallback.getSharedObjData("incomeInfo") != null) {
                val responsePayload = ResponsePayload()
                // The safe cast gives null when the shared object is not a List.
                responsePayload.setVerificationFields(
                    moduleContainerCallback.getSharedObjData(
                        "incomeInfo"
                    ) as? List<ProcGroup?>
                )
                // The old fields are cleared first, otherwise each time the fragment becomes
                // visible another copy of every field would be appended.
                if (contentView!!.findViewById<LinearLayout>(R.id.editIncomeInfoDynamicView).childCount > 0)
                    contentView!!.findViewById<LinearLayout>(R.id.editIncomeInfoDynamicView)
                        .removeAllViews()
                drawVerificationFields(responsePayload)
            }
            moduleContainerCallback.updateParentNavigation(
                context,
                EditIncomeInfo::class.java.simpleName
            )
            // Scrolls back to the top so the form always opens at its first field.
            contentView.findViewById<View>(R.id.EditIncomeInfo_view)?.scrollTo(0, 0)
        }
    }


    // =============================================================================================
    // Income Information
    // =============================================================================================

    private fun setupClickListeners() {
        val saveWidget = contentView.findViewById<BaseWidgetView>(R.id.incomeInfoSaveBtn)
        (saveWidget.widgetView as? ButtonWidget)?.setTouchListener({ view ->
            val params = parametersValues
            val procGroupId = moduleContainerCallback.getSharedObjData("procGroupId") as? String
            // An empty parameter map sends no request and shows no progress dialog.
            if (params.isNotEmpty()) {
                // procGroupId can be null, and in that case the key is still added with a null
                // value.
                params[REQ_BEAN_PROC_GROUP_ID] = procGroupId
                updateIncomeInfo(params)
            }
        })

        val cancelWidget = contentView.findViewById<BaseWidgetView>(R.id.incomeInfoCancelBtn)
        (cancelWidget.widgetView as? ButtonWidget)?.setTouchListener({ view ->
            moduleContainerCallback.goPrev()
        })
    }

    private fun updateIncomeInfo(params: MutableMap<String, String?>) {
        // The progress dialog is hidden in both onError and onSuccess, so every completed call
        // clears it.
        showProgressDialog()
        val serviceCall = ServiceLocator.getServiceManager()
            .getService(IncomeInfoApi::class.java)
            .updateIncomeInfo(
                moduleContainerCallback.getData("cardReferenceNo"),
                "m_IncomeInfo",
                params
            )

        serviceCall.enqueue(object :
            RetrofitCallback<ServerResponse<FetchIncomeResponse>>(activity) {
            override fun onError(error: ResponseCodes) {
                super.onError(error)
                hideProgressDialog()
            }

            override fun onSuccess(response: ServerResponse<FetchIncomeResponse>?) {
                // Only a non-empty returned list replaces the shared "incomeInfo" and flags
                // "refreshUI" as "Y". With an empty or null list, the old data stays, but the
                // success dialog is still shown.
                if (response?.responsePayload?.listProcFieldsBean.isNullOrEmpty().not()) {
                    moduleContainerCallback.addSharedDataObj(
                        "incomeInfo",
                        response?.responsePayload?.listProcFieldsBean
                    )
                    moduleContainerCallback.addData("refreshUI", "Y")
                }

                hideProgressDialog()

                // The fragment is passed both as the fragment whose moduleContainerCallback goes
                // back and as the dialog listener.
                IncomeInfoSuccessDialog(
                    requireContext(),
                    this@EditIncomeInfo,
                    this@EditIncomeInfo
                ).also { showDialogWithBlurredBackground(it) }

            }
        })
    }
}
