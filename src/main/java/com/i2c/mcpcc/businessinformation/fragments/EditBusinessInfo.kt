/*
 * Shows an editable form of business information and submits the changes. Each time the fragment
 * becomes visible, setMenuVisibility reads the proc groups and the card reference number shared by
 * the module container and draws them as verification fields. onActivityCreated binds the Save,
 * Cancel and Edit Address buttons. Save collects the field values and, if there are any, posts
 * them through BusinessInfoService. On success the returned fields are redrawn and a success
 * dialog is shown. Going back jumps to ViewBusinessInfo, and updateData does the same.
 */
package com.i2c.mcpcc.businessinformation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.manage_profile.models.UserProfileInfo
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.network.api.BusinessInfoService
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.procoptsfieldlocaldb.response.ResponsePayload
import com.i2c.mcpcc.response.ProcGroup
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class EditBusinessInfo : DynamicVerificationFragment() {


    /**
     * Filled in setMenuVisibility from the container's "editBusiness" shared object. While it is
     * empty, no fields are drawn.
     */
    private var procGroupList = listOf<ProcGroup>()
    private var cardReferenceNo: String? = null
    /**
     * Used only by the save response path: onSuccess writes the returned field list into it before
     * redrawing.
     */
    private val responsePayload = ResponsePayload()
    private lateinit var btnCancel: ButtonWidget
    private lateinit var btnSave: ButtonWidget

    override fun getVCID(): String {
        return EditBusinessInfo::class.java.simpleName
    }

    override fun getViewResId(): Int {
        return R.id.llMainEditInfo
    }

    override fun isFilterEnabled(): Boolean {
        return true
    }


    private fun setClickListener() {
        btnSave.setTouchListener { button ->
            val paramMap = getParametersValues()
            // An empty parameter map means no request is sent and nothing visible happens.
            if (paramMap.isNotEmpty()) {
                // cardReferenceNo stays null if the fragment was never made visible, and it is
                // passed through as it is.
                updateBusinessInfo(cardReferenceNo, "m_BusinessInfo", "9988506", paramMap)
            }
        }

        // Cancel first removes this view controller from the module, then jumps with no target
        // name.
        btnCancel.setTouchListener { button ->
            moduleContainerCallback.removeVCFromModule(null)
            moduleContainerCallback.jumpTo(null)
        }

        (contentView.findViewById<BaseWidgetView>(R.id.btnEditAddress).widgetView as ButtonWidget)
            .setTouchListener { moduleContainerCallback.jumpTo(EditBusinessAddress::class.java.simpleName) }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These lookups need the contentView inflated in onCreateView. They must run before
        // setClickListener, which touches the lateinit buttons. The Cancel id comes from the base
        // library's R, not the app's.
        btnSave = contentView.findViewById<BaseWidgetView>(R.id.btnSave).widgetView as ButtonWidget
        btnCancel = contentView.findViewById<BaseWidgetView>(com.i2c.mobile.R.id.btnCancel).widgetView as ButtonWidget
        setClickListener()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in contentView so that onActivityCreated and setClickListener can find widgets
        // inside it.
        contentView = inflater.inflate(R.layout.edit_business_info, container, false)
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any use of vc_id in the base class's onCreate already
        // sees this name.
        vc_id = EditBusinessInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }


    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(ViewBusinessInfo::class.java.simpleName)
        return true
    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Runs on every visibility change to true, so the shared list and card reference number
        // are read again each time, not only once.
        if (menuVisible) {
            // This local payload shadows the field of the same name, so redraws here never touch
            // the field used after saving.
            val responsePayload = ResponsePayload()

            procGroupList =
                moduleContainerCallback.getSharedObjData("editBusiness") as List<ProcGroup>
            cardReferenceNo = moduleContainerCallback.getData("cardReferenceNo")
            if (procGroupList.isNotEmpty()) {
                responsePayload.setVerificationFields(procGroupList)
                drawVerificationFields(responsePayload)
            }
        }
    }


    private fun showDialog() {
        val dialog = BusinessInfoSuccessDialog(requireContext(), this, this)
        showDialogWithBlurredBackground(dialog)
    }

    /**
     * Navigates back to ViewBusinessInfo by reusing the back-button handler.
     */
    fun updateData() {
        onLeftButtonClicked()
    }


    /**
     * update business info data
     */
    private fun updateBusinessInfo(
        cardReferenceNumber: String?,
        taskId: String,
        groupId: String,
        paramMap: MutableMap<String, String>
    ) {
        // The progress dialog is hidden again in both onError and onSuccess.
        showProgressDialog()
        ServiceLocator.getServiceManager().getService(BusinessInfoService::class.java)
            .updateBusinessInfo(cardReferenceNumber, taskId, groupId, paramMap)
            .enqueue(object : RetrofitCallback<ServerResponse<UserProfileInfo>>(activity) {

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<UserProfileInfo>?) {
                    // A null response or payload passes null into setVerificationFields before the
                    // redraw.
                    responsePayload.setVerificationFields(response?.responsePayload?.listProcFieldsBean)
                    drawVerificationFields(responsePayload)
                    showDialog()
                    hideProgressDialog()
                }
            })
    }

}
