/*
 * Shows the review page of an inter-funds transfer and submits it for the selected card. When the
 * page becomes visible, it builds a detail section and a summary section from stored view
 * properties. Continue sends the transfer; on success it stores the returned transaction id and
 * refreshes the card list, and the page moves on only after that refresh succeeds. Failure codes
 * A3 and A5 offer to edit the beneficiary, which fetches its field list, splits it into profile
 * and account fields and opens the beneficiary-management module. Code A4 offers the personal-info
 * task instead. The lifecycle order matters: onCreateView sets contentView, then onActivityCreated
 * runs initialize before setupListener, and setMenuVisibility relies on the lateinit fields that
 * initialize fills.
 */
package com.i2c.mcpcc.interfundstransfer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.iftmanagebnf.datamodels.BeneficiaryRecepiantDao
import com.i2c.mcpcc.iftmanagebnf.datamodels.IftAccountDetailDao
import com.i2c.mcpcc.iftmanagebnf.fragments.IftAccountDetail
import com.i2c.mcpcc.iftmanagebnf.fragments.IftPersonalDetail
import com.i2c.mcpcc.interfundstransfer.response.IFTResp
import com.i2c.mcpcc.ift.network.IftAccountDetailService
import com.i2c.mcpcc.ift.utils.enums.IftVcId
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.transfer.network.IftCardService
import com.i2c.mcpcc.response.ProcOptFieldList
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget
import java.util.concurrent.ConcurrentHashMap

class IntrFndsTransferReview: MCPBaseFragment() {

    /**
     * IFT_TRANS_ID is the public key for the transaction id stored in container data, and the two
     * VC names are keys for loading the property maps of the two sections.
     */
    companion object {
        const val IFT_TRANS_ID = "iftTransId"
        private const val INTR_FUNDS_TRANSFER_DETAIL_VC = "IntrFndsTransferDetails"
        private const val INTR_FUNDS_TRANSFER_SUMMARY_VC = "IntrFndsTransferSummary"
    }

    private lateinit var llTransferDetails: LinearLayout
    private lateinit var llTransferSummary: LinearLayout

    /**
     * These are filled once in initialize, one per section VC, and passed as they are to
     * initializeFLVerifyScreen when the page becomes visible.
     */
    private lateinit var dynamicTransferDetailWidgets: Map<String, Map<String, String>>
    private lateinit var dynamicTransferSummaryWidgets: Map<String, Map<String, String>>

    /**
     * The buttons stay null until initialize runs, so setupListener only attaches listeners after
     * that call.
     */
    private var btnBack: ButtonWidget? = null
    private var btnCont: ButtonWidget? = null
    private var btnCancel: ButtonWidget? = null

    // Splits the recipient fields into personal-profile fields and account-detail fields
    private fun addDataInProcList(screenBean: IftAccountDetailDao?, accountDetailProcOptList: MutableList<ProcOptFieldList>?, profileProcOptList: MutableList<ProcOptFieldList>?) {
        if (screenBean?.recepiantProcList.isNullOrEmpty().not()) {
            for (list in screenBean!!.recepiantProcList) {
                // The field name is registered under "<procFieldId>Info" before the blank-id
                // check, so fields with a blank id are still shared but are never sorted into
                // either list; for example, procFieldId "city" is stored under "cityInfo".
                baseModuleCallBack.addWidgetSharedData("${list.procFieldId}Info", list.fieldName)
                val sFieldId = list.procFieldId
                if (BaseMethods.isNullOrEmptyString(sFieldId))
                    continue
                // The match ignores case, so "EMAIL" or "City" goes to the profile list, and any
                // id outside these eleven goes to the account-detail list. When the target list is
                // null, the field is dropped.
                if (sFieldId.equals("givenName", true) || sFieldId.equals("CPF", true) ||
                    sFieldId.equals("addressLine2", true) || sFieldId.equals("addressLine1", true) ||
                    sFieldId.equals("addressLine3", true) || sFieldId.equals("familyName", true) ||
                    sFieldId.equals("province", true) || sFieldId.equals("city", true) ||
                    sFieldId.equals("country", true) || sFieldId.equals("contact_no", true) ||
                    sFieldId.equals("email", true)) {
                    if (profileProcOptList != null) {
                        profileProcOptList.add(list)
                    }
                } else if (accountDetailProcOptList != null) {
                    accountDetailProcOptList.add(list)
                }
            }
        }
    }

    private fun editBeneficiary(beneficiaryToEdit: BeneficiaryRecepiantDao?) {
        // The method does nothing unless both ccSrNo and recipientSrNo are non-empty. When they
        // are, it resets both screen-data maps to empty and records the beneficiary's country as
        // the selected country before fetching.
        if (beneficiaryToEdit?.ccSrNo.isNullOrEmpty().not() && beneficiaryToEdit?.recipientSrNo.isNullOrEmpty().not()) {
            moduleContainerCallback.addSharedDataObj("iftAccountDetailScreenData", ConcurrentHashMap<Any, Any>())
            moduleContainerCallback.addSharedDataObj("iftPersonalInfoScreenData", ConcurrentHashMap<Any, Any>())
            moduleContainerCallback.addSharedDataObj(
                "selectedCountry",
                KeyValuePair(beneficiaryToEdit?.ccSrNo, beneficiaryToEdit?.desc)
            )
            val params = ConcurrentHashMap<String, String>()
            if (beneficiaryToEdit != null) {
                params["iftReqBean.ccSrNo"] = beneficiaryToEdit.ccSrNo
                params["iftReqBean.recepiantSrNo"] = beneficiaryToEdit.recipientSrNo
            }
            // The progress dialog is shown before the request, and both the failure path and the
            // success path hide it.
            showProgressDialog()
            AppManager.getServiceManager().getService(IftAccountDetailService::class.java)
                .getIftAccountDetail(params)
                .enqueue(object :
                    RetrofitCallback<ServerResponse<IftAccountDetailDao?>?>(activity) {
                    override fun showFailureError(code: ResponseCodes) {
                        hideProgressDialog()
                        super.showFailureError(code)
                    }

                    override fun onSuccess(result: ServerResponse<IftAccountDetailDao?>?) {
                        hideProgressDialog()
                        val screenBean = result?.responsePayload
                        // A null payload ends the flow silently. An empty field list shows the
                        // no-configuration dialog, and only a non-empty list is split and passed
                        // on to the management module.
                        if (screenBean != null) {
                            if (screenBean.recepiantProcList.isNullOrEmpty()) {
                                showNoConfigDialog()
                            } else {
                                val accountDetailProcOptList = ArrayList<ProcOptFieldList>()
                                val profileProcOptList = ArrayList<ProcOptFieldList>()
                                addDataInProcList(
                                    screenBean,
                                    accountDetailProcOptList,
                                    profileProcOptList
                                )
                                openManageBeneficiaryModule(
                                    beneficiaryToEdit,
                                    profileProcOptList,
                                    accountDetailProcOptList,
                                    screenBean
                                )
                            }
                        }
                    }

                })
        }
    }

    private fun initialize() {
        // The layout must contain all three button widgets, because the final cast is unchecked.
        // The cancel button's id comes from the base library's R class, not the app's.
        btnCont = (contentView.findViewById<View>(R.id.btnCont) as? BaseWidgetView)?.widgetView as ButtonWidget
        btnBack = (contentView.findViewById<View>(R.id.btnBack) as? BaseWidgetView)?.widgetView as ButtonWidget
        btnCancel = (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as ButtonWidget

        llTransferDetails = contentView.findViewById<View>(R.id.llTransferDetails) as LinearLayout
        llTransferSummary = contentView.findViewById<View>(R.id.llTransferSummary) as LinearLayout

        // Both maps must be loaded here, before setMenuVisibility builds the sections from them.
        dynamicTransferDetailWidgets = RoomDataBaseUtil.getVcPropertiesMapAwait(INTR_FUNDS_TRANSFER_DETAIL_VC)
        dynamicTransferSummaryWidgets = RoomDataBaseUtil.getVcPropertiesMapAwait(INTR_FUNDS_TRANSFER_SUMMARY_VC)
    }

    private fun openEditBeneficiary() {
        // Any shared value under "selectedIftBeneificiary" that is not a BeneficiaryRecepiantDao
        // becomes null, and editBeneficiary then does nothing.
        var beneficiaryToEdit : BeneficiaryRecepiantDao? = null
        val obj = moduleContainerCallback.getSharedObjData("selectedIftBeneificiary")
        if (obj is BeneficiaryRecepiantDao) {
            beneficiaryToEdit = obj
        }
        editBeneficiary(beneficiaryToEdit)
    }

    private fun openManageBeneficiaryModule(beneficiaryToEdit: BeneficiaryRecepiantDao?, profileProcOptList: List<ProcOptFieldList>?, accountDetailProcOptList: List<ProcOptFieldList>?, screenBean: IftAccountDetailDao?) {
        val map = ConcurrentHashMap<String, Any?>()
        // The manage-beneficiary page and the add-country page are always removed, so the opened
        // module starts directly at the detail pages.
        val haveToRemoveVCs = ArrayList<String>()
        haveToRemoveVCs.add(IftVcId.IFT_MANAGE_BENEFICIARY.vcId)
        haveToRemoveVCs.add(IftVcId.IFT_ADD_BNF_COUNTRY.vcId)
        // The split is used only when there are at least 3 profile fields and at least 1 account
        // field. Otherwise the whole unsplit list goes to the account-detail page and the
        // personal-detail page is removed. For example, 2 profile fields and 4 account fields send
        // all 6 fields to the account page, while 3 profile fields and 1 account field fill both
        // pages.
        if (profileProcOptList.isNullOrEmpty() || profileProcOptList.size <= 2 || accountDetailProcOptList.isNullOrEmpty()) {
            if (screenBean?.recepiantProcList.isNullOrEmpty().not()) {
                map[IftAccountDetail::class.java.simpleName] = screenBean!!.recepiantProcList
                haveToRemoveVCs.add(IftVcId.IFT_PERSONAL_DETAIL.vcId)
            }
        } else {
            map[IftAccountDetail::class.java.simpleName] = accountDetailProcOptList
            map[IftPersonalDetail::class.java.simpleName] = profileProcOptList
        }
        // When the task id does not resolve to a ModuleContainer, nothing is opened and the back
        // stack is left untouched.
        val fragment = BaseMethods.getFragmentForTaskId(context, "m_IftMngBeneficiary", false)
        if (fragment is ModuleContainer) {
            fragment.setToRemoveVcIdList(haveToRemoveVCs)
            fragment.addSharedDataObj("editbeneficiary", "Y")
            // Nothing in this module shares the fee, so a missing value passes on as null.
            val regFeeList = moduleContainerCallback.getSharedObjData("userregFee") as String?
            fragment.addWidgetSharedData("userregFee", regFeeList)
            // The map is keyed by the simple class names of the two detail fragments, which are
            // the keys that decide which fields each page receives.
            fragment.addSharedDataObj("screenInfoBeanList", map)
            fragment.addSharedDataObj("beneficiary", beneficiaryToEdit)
            fragment.addData("performInitialValidtion", "Y")
            fragment.addData("isFromTransfer", "Y")
            // The back stack is cleared before the module is added on top, so the fragments left
            // on it are removed before the management module appears.
            clearBackStackInclusive(null)
            addFragmentOnTopWithFadeAnimation(fragment)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initialize must run before setupListener, because the listeners are attached to the
        // buttons that initialize looks up.
        initialize()
        setupListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The VC id is the class's simple name and is assigned before the base onCreate call.
        vc_id = IntrFndsTransferReview::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initialize and setMenuVisibility look up their views in contentView, which is set here.
        contentView = inflater.inflate(R.layout.fragment_intr_fnds_transfer_review, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupListener() {
        btnCont?.setTouchListener {
            // Continue does nothing unless the shared "selectedCard" is a CardDao. The card's
            // reference number is the only argument to submit.
            if (moduleContainerCallback.getSharedObjData("selectedCard") is CardDao) {
                val selectedCard = moduleContainerCallback.getSharedObjData("selectedCard") as CardDao?
                AppManager.getServiceManager().getService(IftCardService::class.java).submit(selectedCard!!.cardReferenceNo)
                    .enqueue(object : RetrofitCallback<ServerResponse<IFTResp?>?>(activity) {
                        override fun onSuccess(result: ServerResponse<IFTResp?>?) {
                            // The transaction id is stored only when it is non-blank, but the card
                            // list is refreshed after every successful submit.
                            if (result?.responsePayload != null && BaseMethods.isNullOrEmptyString(result.responsePayload!!.iftTransId).not())
                                moduleContainerCallback.addData(IFT_TRANS_ID, result.responsePayload!!.iftTransId)
                            refreshCardList()
                        }

                        override fun showFailureError(responseCode: ResponseCodes) {
                            hideProgressDialog()
                            val code = responseCode.code
                            // Codes are compared ignoring case. For A3, A5 and A4, the code's
                            // description is cached under "iftErrorMsg" before the matching dialog
                            // opens; any other code falls back to the default failure handling.
                            if (ResponseCodes.A3.code.equals(code, true) ||
                                ResponseCodes.A5.code.equals(code, true)) {
                                CacheManager.getInstance().addWidgetData("iftErrorMsg", responseCode.description)
                                showIFTEditBnfDialog()
                            } else if (ResponseCodes.A4.code.equals(code, true)) {
                                CacheManager.getInstance().addWidgetData("iftErrorMsg", responseCode.description)
                                showIFTMngProfileDialog()
                            } else {
                                super.showFailureError(responseCode)
                            }
                        }

                    })
                // The request is asynchronous, so the progress dialog shown after enqueue is
                // already up before either callback runs.
                showProgressDialog()
            }
        }
        btnBack?.setTouchListener {
            // Back clears the shared widget data before returning to the previous page, so values
            // entered earlier are not carried back.
            baseModuleCallBack.clearSharedData()
            moduleContainerCallback.goPrev()
        }
        // Cancel uses a plain click listener and the normal back handling, unlike the touch
        // listeners on the other two buttons.
        btnCancel?.setOnClickListener {
            onBackPressed()
        }
    }

    fun showIFTEditBnfDialog() {
        val dialogToShow = GenericInfoDialog(activity, IftVcId.IFT_EDIT_BNF_DIALOG.vcId, this, object : DialogCallback {
            override fun onTextChange(tag: String) {

            }

            override fun onButtonClick(tag: String, dialogVCId: String) {
                // Only button tag "4" opens the beneficiary editor, and the dialog is dismissed
                // whichever button is pressed.
                when (tag) {
                    "4" -> {
                        openEditBeneficiary()
                    }
                }
                dismissDialog()
            }

        })
        (activity as BaseActivity?)!!.showBlurredDialog(dialogToShow)
    }

    override fun onRefreshSuccess(ccCardsListServerResponse: ServerResponse<RefreshCardListResponse?>?) {
        super.onRefreshSuccess(ccCardsListServerResponse)
        // After the base class has handled the refreshed card list, the container advances to the
        // next page.
        moduleContainerCallback.goNext()
    }

    fun showIFTMngProfileDialog() {
        val dialogToShow = GenericInfoDialog(activity, IftVcId.IFT_MANAGE_PROFILE_DIALOG.vcId, this, object : DialogCallback {
            override fun onTextChange(tag: String) {

            }

            override fun onButtonClick(tag: String, dialogVCId: String) {
                // Tag "4" opens the "m_PersonalInfo" task with a cleared back stack, and any
                // button dismisses the dialog.
                when (tag) {
                    "4" -> {
                        addFragmentOnTopWithClearBackStack(null, "m_PersonalInfo")
                    }
                }
                dismissDialog()
            }

        })
        (activity as BaseActivity?)!!.showBlurredDialog(dialogToShow)
    }

    private fun showNoConfigDialog() {
        val confirmationDialog = GenericInfoDialog(activity, IftVcId.NO_PROC_OPT_CONFIGURED_DIALOG.vcId, this)
        (activity as BaseActivity?)!!.showBlurredDialog(confirmationDialog)
        // The callback is attached after the dialog is shown. Only tag "4" dismisses it; other
        // tags leave it open.
        confirmationDialog.setClickCallBack(object : DialogCallback {
            override fun onTextChange(tag: String) {
            }
            override fun onButtonClick(dialogCallBack: String, dialogVcId: String) {
                when (dialogCallBack) {
                    "4" -> {
                        dismissDialog()
                    }
                }
            }

        })
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The two sections are built only when the page becomes visible, using the maps that
        // initialize loaded.
        if (menuVisible) {
            initializeFLVerifyScreen(
                llTransferDetails,
                true,
                1,
                dynamicTransferDetailWidgets
            )
            initializeFLVerifyScreen(
                llTransferSummary,
                true,
                1,
                dynamicTransferSummaryWidgets
            )

            // The summary view tagged "9" must be a BaseWidgetView that wraps a LabelWidget, and
            // it gets the converted-amount text.
            if (llTransferSummary.findViewWithTag<View>("9") != null) {
                val widget = (llTransferSummary.findViewWithTag<View>("9") as BaseWidgetView).widgetView as LabelWidget
                var selectedCard: CardDao? = null
                if (moduleContainerCallback.getSharedObjData("selectedCard") is CardDao) {
                    selectedCard =
                        moduleContainerCallback.getSharedObjData("selectedCard") as CardDao
                }
                var beneficiary: BeneficiaryRecepiantDao? = null
                if (moduleContainerCallback.getSharedObjData("toBeneficiary") is BeneficiaryRecepiantDao) {
                    beneficiary =
                        moduleContainerCallback.getSharedObjData("toBeneficiary") as BeneficiaryRecepiantDao?
                }
                // The currency stays empty when the container has no transfer currency code, and
                // an empty code leaves the label unchanged.
                val currencyCode =
                    if (!BaseMethods.isNullOrEmptyString(moduleContainerCallback.getData("iftReqBean.iftTransferCurrencyCode")))
                        moduleContainerCallback.getData("iftReqBean.iftTransferCurrencyCode")
                    else ""
                // The label shows the currency other than the transfer currency, matched ignoring
                // case. For example, a transfer in USD from a USD card to a EUR beneficiary shows
                // the beneficiary's EUR code and symbol with the exchange rate, while a transfer
                // in EUR from a USD card shows the card's USD.
                if (!BaseMethods.isNullOrEmptyString(currencyCode) && selectedCard != null && beneficiary != null) {
                    widget.setAmountText(
                        if (currencyCode.equals(
                                selectedCard.currencyCode,
                                true
                            )
                        ) beneficiary.currencyCode else selectedCard.currencyCode,
                        if (currencyCode.equals(
                                selectedCard.currencyCode,
                                true
                            )
                        ) beneficiary.currencySymbol else selectedCard.currencySymbol,
                        baseModuleCallBack.getWidgetSharedData(WidgetSource.EXCH_RATE.value)
                    )
                }
            }
            // Each time the page becomes visible, its scroll view returns to the top.
            contentView?.findViewById<ScrollView?>(com.i2c.mobile.R.id.mainScrollView)?.fullScroll(View.FOCUS_UP)
        }
    }

}
