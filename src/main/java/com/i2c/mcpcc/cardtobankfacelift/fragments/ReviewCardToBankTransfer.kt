/*
 * Drives the review step of a card-to-bank transfer. Each time the fragment becomes visible, it
 * refreshes the transfer note, navigation, background, verify sections and optional disclaimer.
 * The Continue button sends the container's collected data to CardToBankService, either as a new
 * transfer or as an edit. On success it stores the transfer id and a success description, then
 * jumps to CardToBankTransferSuccess. Calls must run in order: onCreate sets vc_id, onCreateView
 * inflates contentView, and onActivityCreated wires the views that setUI and setMenuVisibility
 * later read.
 */
package com.i2c.mcpcc.cardtobankfacelift.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import com.i2c.mcpcc.cardtobankfacelift.dialog.CardToBankDisclaimer
import com.i2c.mcpcc.cardtobankfacelift.response.DefaultFinantialResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.cardtobank.service.CardToBankService
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

import retrofit2.Call

class ReviewCardToBankTransfer : MCPBaseFragment() {
    private lateinit var llTransferDetail: LinearLayout
    private lateinit var llAmountSummary: LinearLayout
    /**
     * Nullable because the lookup goes through safe casts; it stays null if the view is missing or
     * is not a LabelWidget, and every later use is null-safe.
     */
    private var fundsTransferNote: LabelWidget? = null

    /**
     * The listeners are held as fields so that initUI attaches these fixed instances; Back goes to
     * the same screen as onLeftButtonClicked.
     */
    private val btnContinueListener =
        IWidgetTouchListener { view -> makeOrEditC2BTransfer() }
    private val btnBackListener = IWidgetTouchListener { view ->
        moduleContainerCallback?.jumpTo("CardToBankTransfer")
    }
    private val btnCancelListener = IWidgetTouchListener { view -> closeModule() }

    /**
     * Needs contentView to be already inflated; it assigns the lateinit layouts that setUI reads.
     */
    private fun initUI() {
        llTransferDetail = contentView.findViewById(R.id.transferDetailDLayout)
        llAmountSummary = contentView.findViewById(R.id.amountSummaryDLayout)
        // Each button is unwrapped from its BaseWidgetView; if the view is absent or of another
        // type, the result is null and no listener is attached.
        val btnContinue =
            (contentView.findViewById<View>(R.id.reviewContinueBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        val btnBack =
            (contentView.findViewById<View>(R.id.reviewBackBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        val btnCancel =
            (contentView.findViewById<View>(R.id.reviewCnclBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        fundsTransferNote =
            (contentView.findViewById<View>(R.id.fundsTransferNote) as? BaseWidgetView)?.widgetView as? LabelWidget
        btnContinue?.setTouchListener(btnContinueListener)
        btnBack?.setTouchListener(btnBackListener)
        btnCancel?.setTouchListener(btnCancelListener)
    }

    private fun makeOrEditC2BTransfer() {
        val cardToBankService = AppManager.getServiceManager()
            .getService(CardToBankService::class.java)
        // With no container data, it returns before any request is made or a progress dialog is
        // shown.
        val data = moduleContainerCallback?.getData() ?: return
        // Rewrites the stored date from the "MMM d, yyyy" display pattern to the "MM/dd/yyyy"
        // pattern sent with the request.
        data["transferDate"] = Methods.convertDate(moduleContainerCallback?.getData("transferDate"),
            "MMM d, yyyy", "MM/dd/yyyy")
        // popCode is only set when a payment purpose was shared; if that object is not a
        // KeyValuePair, a null key is stored.
        if (moduleContainerCallback?.getSharedObjData(WidgetSource.C2B_PAYMENT_PUPOSE.value) != null) {
            data["popCode"] =
                (moduleContainerCallback!!.getSharedObjData(WidgetSource.C2B_PAYMENT_PUPOSE.value) as? KeyValuePair)?.key
        }
        // Stays false unless the shared value is a Boolean equal to true.
        var isTransferAsPartial = false
        if (moduleContainerCallback?.getSharedObjData("partialC2BShareTransfer") != null) {
            isTransferAsPartial =
                (moduleContainerCallback?.getSharedObjData("partialC2BShareTransfer") as? Boolean) == true
        }
        // An existing transfer is edited unless it is being shared as a partial transfer
        val call: Call<ServerResponse<DefaultFinantialResponse>>
        if ((moduleContainerCallback?.getSharedObjData("bankTransferDao") == null
                    || isTransferAsPartial)
        ) {
            call = cardToBankService.makeC2BTransfer(data)
        } else {
            // The transfer id comes from the shared TransferDAO and is null if the object has
            // another type.
            data["transferId"] =
                (moduleContainerCallback!!.getSharedObjData("bankTransferDao") as? TransferDAO)?.transferId
            call = cardToBankService.editC2BTransfer(data)
        }
        // The dialog is hidden in both onError and onSuccess, so each path closes it.
        showProgressDialog()
        call.enqueue(object :
            RetrofitCallback<ServerResponse<DefaultFinantialResponse>>(activity) {
            // The base callback handles the error response first; the screen stays on review.
            public override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            public override fun onSuccess(responseObj: ServerResponse<DefaultFinantialResponse>?) {
                hideProgressDialog()
                val responsePayload = responseObj?.responsePayload
                // With a null payload, the dialog closes but no data is stored and there is no
                // navigation.
                if (null != responsePayload) {
                    // The card list is refreshed only when the payment-code option shared data
                    // equals "Y", ignoring case.
                    if (moduleContainerCallback?.getWidgetSharedData(WidgetSource.C2B_PAYMENT_CODE_OPTS.value) != null && "Y"
                            .equals(
                                moduleContainerCallback!!.getWidgetSharedData(WidgetSource.C2B_PAYMENT_CODE_OPTS.value),
                                ignoreCase = true
                            )
                    ) {
                        refreshCardList()
                    }
                    // Precedence for the id: the response's id, then the shared TransferDAO's id,
                    // then "". For example, if the response id is empty and a DAO is shared, the
                    // DAO's id is used.
                    val transferId: String?
                    if (!responsePayload.transferId.isNullOrEmpty())
                        transferId = responsePayload.transferId
                    else if (moduleContainerCallback?.getSharedObjData("bankTransferDao") != null)
                        transferId = (moduleContainerCallback!!
                            .getSharedObjData("bankTransferDao") as? TransferDAO)?.transferId
                    else
                        transferId = ""

                    moduleContainerCallback
                        ?.addData("transferId", transferId)
                    // When approval is pending, the description is the message text with id 12645.
                    // Otherwise an empty string is stored, which replaces any earlier value.
                    if ((!responsePayload
                            .isApprovalPending.isNullOrEmpty()
                                && "Y".equals(
                            responsePayload
                                .isApprovalPending,
                            ignoreCase = true
                        ))
                    ) {
                        baseModuleCallBack?.addWidgetSharedData(
                            "SuccessC2B_transferDesc",
                            RoomDataBaseUtil.getMessageText("12645")
                        )
                    } else {
                        baseModuleCallBack?.addWidgetSharedData("SuccessC2B_transferDesc", "")
                    }
                    // The jump comes last so that transferId and the description are already
                    // stored for the success screen.
                    moduleContainerCallback
                        ?.jumpTo(CardToBankTransferSuccess::class.java.simpleName)
                }
            }
        })
    }

    /**
     * Runs on every change to visible, so the disclaimer and verify sections are rebuilt each
     * time.
     */
    private fun setUI() {
        // The disclaimer is shown only when config "c2b_trsfr_auth" is non-empty and equals "Y",
        // ignoring case.
        if (!Methods.getConfigValue(activity, "c2b_trsfr_auth")
                .isNullOrEmpty()
        ) {
            if ("Y".equals(
                    Methods.getConfigValue(
                        activity,
                        "c2b_trsfr_auth"
                    ), ignoreCase = true
                )
            ) showDialogWithBlurredBackground(
                CardToBankDisclaimer(activity, this)
            )
        }
        initializeFLVerifyScreen(llAmountSummary, true, 1, false)
        // The transfer detail section is built from the "C2BTransReviewDynamicVC" properties map,
        // while the amount summary section takes false in that slot.
        initializeFLVerifyScreen(
            llTransferDetail, true, 1,
            RoomDataBaseUtil.getVcPropertiesMapAwait("C2BTransReviewDynamicVC")
        )
        // If the source card's type is "v" and the label tagged "1" has an alternate message
        // configured, that label switches to its alternate text.
        val cardDao =
            moduleContainerCallback?.getSharedObjData(WidgetSource.C2B_CARD_ACCOUNT_FROM.value) as? CardDao
        if (::llTransferDetail.isInitialized) {
            val view: View? = llTransferDetail.findViewWithTag("1")
            val widget = (view as? BaseWidgetView)?.widgetView
            if (widget is LabelWidget && cardDao != null && "v".equals(
                    cardDao.type,
                    ignoreCase = true
                )
            ) {
                if (widget.isPropertyConfigured(PropertyId.ALTRNT_MSG_ID.propertyId)) {
                    widget.setAlternateText(true)
                }
            }
        }
    }

    /**
     * Replays the layout animation of the scroll view each time the screen is shown.
     */
    private fun startAnimation() {
        val lleftRight = contentView
            ?.findViewById<ScrollView>(R.id.svView) as? ScrollView
        lleftRight?.scheduleLayoutAnimation()
    }

    /**
     * Passes null to clearBackStackInclusive when Cancel is pressed.
     */
    fun closeModule() {
        clearBackStackInclusive(null)
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base class runs.
        vc_id = ReviewCardToBankTransfer::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored in the base class field that initUI, startAnimation and setUI read.
        contentView = inflater.inflate(
            R.layout.review_card_to_bank_fragemnt,
            container, false
        )
        return contentView
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning true marks the left button as handled after going back to the entry screen.
     */
    public override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback?.jumpTo("CardToBankTransfer")
        return true
    }

    /**
     * Serves as the fragment's visibility hook: the true branch refreshes the screen, and the
     * false branch only resets the background.
     */
    public override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            var msgTxtSet = false
            // The note shows only when the cache flag is "Y" and the process-days shared data is
            // non-empty; in every other case it is set to GONE.
            if ("Y".equals(
                    AppManager.getCacheManager().showNachaFundTransferNote,
                    ignoreCase = true
                )
            ) {
                if (!moduleContainerCallback?.getWidgetSharedData(Methods.getProcessDaysKey(false))
                        .isNullOrEmpty()
                ) {
                    msgTxtSet = true
                    fundsTransferNote?.visibility = View.VISIBLE
                }
            }
            if (!msgTxtSet) {
                fundsTransferNote?.visibility = View.GONE
            }
            moduleContainerCallback?.updateParentNavigation(context, ReviewCardToBankTransfer::class.java.simpleName)
            moduleContainerCallback?.updateBackGroundImage(true)
            setUI()
            startAnimation()
        } else {
            // When hidden, the background image is switched off with false.
            moduleContainerCallback?.updateBackGroundImage(false)
        }
    }
}
