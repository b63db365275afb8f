/*
 * Reviews a card-to-card transfer built on earlier screens and submits it. The source and
 * destination cards, comment, frequency and currency are read from module shared data, and the
 * amount from widget shared data. Each time the screen becomes visible, setUI fills the two verify
 * layouts and reloads updatedTransaction; the continue button then either updates that transfer or
 * creates a new one. On a successful response with a payload, transferId is saved and the card
 * list is refreshed, and onRefreshSuccess publishes the id and jumps to C2cTransferSuccess. Back
 * returns to C2cTransfer, and cancel does the same after flagging the form to be cleared.
 */
package com.i2c.mcpcc.sharefunds.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.sharefunds.response.C2CResponse
import com.i2c.mcpcc.transfer.api.C2cTransferService
import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * C2cTransferReview
 * <p>
 * Review screen for a transfer from one of the cardholder's cards to another card.
 * </>
 */
class C2cTransferReview : MCPBaseFragment() {
    /**
     * Both layouts are assigned in initUI and used by setUI, so initUI has to have run before the
     * screen is made visible.
     */
    private lateinit var llAccountsSummary: LinearLayout
    private lateinit var llTransferDetails: LinearLayout
    /**
     * Set from the transfer response payload and stored under TRANSFER_ID once the card list
     * refresh succeeds.
     */
    private var transferId: String? = null
    /**
     * Loaded in setUI; when it is non-null and the transfer is not a partial share, submission
     * updates this transfer instead of creating one.
     */
    private var updatedTransaction: TransferEditDetailsModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = C2cTransferReview::class.java.simpleName
        super.onCreate(savedInstanceState)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()



    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_review_card_to_card, container, false)
        return contentView
    }

    private fun initUI() {
        llTransferDetails = contentView.findViewById(R.id.llTransferDetails)
        llAccountsSummary = contentView.findViewById(R.id.llAccountsSummary)
        val btnContinue = contentView?.findViewById<BaseWidgetView>(R.id.btnContinue)
        val btnBack = contentView?.findViewById<BaseWidgetView>(R.id.btnBack)
        // This id comes from com.i2c.mobile.R, not the app's own R class.
        val btnCancel = contentView?.findViewById<BaseWidgetView>(com.i2c.mobile.R.id.btnCancel)
        (btnContinue?.widgetView as? ButtonWidget)?.setTouchListener { loadFundFromCard() }
        (btnCancel?.widgetView as? ButtonWidget)?.setTouchListener { clearC2cForm() }
        (btnBack?.widgetView as? ButtonWidget)?.setTouchListener { onLeftButtonClicked() }
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo("C2cTransfer")

        return true
    }

    private fun clearC2cForm() {
        // The flag is put in shared data before the jump, so it is already there when C2cTransfer
        // is shown.
        moduleContainerCallback.addSharedDataObj(CLEAR_FIELDS, true)
        onLeftButtonClicked()
    }

    private fun loadFundFromCard() {


        // Each card field is null when the shared card is absent; the three source fields all come
        // from the same selectedCardFrom entry.
        val cardReferenceNoFrom = (moduleContainerCallback.getSharedObjData("selectedCardFrom") as CardDao?)?.cardReferenceNo
        val selectedCardFromCurrencyCode = (moduleContainerCallback.getSharedObjData("selectedCardFrom") as CardDao?)?.currencyCode
        val parentCardRefNo = (moduleContainerCallback.getSharedObjData("selectedCardFrom") as CardDao?)?.parentCardReferenceNo
        val cardReferenceNoTo = (moduleContainerCallback.getSharedObjData("selectedCardTo") as CardDao?)?.cardReferenceNo
        val selectedCardToCurrencyCode = (moduleContainerCallback.getSharedObjData("selectedCardTo") as CardDao?)?.currencyCode
        val comment = moduleContainerCallback.getSharedObjData("comment") as String?
        val selectedCurrencyCode = moduleContainerCallback.getSharedObjData("selected_currency_code") as String?
        val amount = baseModuleCallBack.getWidgetSharedData(WidgetSource.DEBIT_AMOUNT.value)
        val frequency = moduleContainerCallback.getSharedObjData("selectedFrequency") as KeyValuePair?
        var odRepetition: String? = null
        // Only the frequency key OD (in any case) sends a date, reformatted from MMM dd,yyyy to
        // MM/dd/yyyy; other frequencies send null.
        if ("OD".equals(frequency?.key, ignoreCase = true)) {
            val selectedDate = moduleContainerCallback.getData("selected_date")
            odRepetition = Methods.convertDate(selectedDate, "MMM dd,yyyy", "MM/dd/yyyy")

        }

        // An absent flag counts as false.
        val partialC2CShareTransfer =
            if (moduleContainerCallback.getSharedObjData("partialC2CShareTransfer") != null) moduleContainerCallback.getSharedObjData(
                "partialC2CShareTransfer"
            ) as Boolean else false

        val service =
            AppManager.getServiceManager().getService(C2cTransferService::class.java)

        // "_M" marks a transfer between cards of different currencies
        val transactionCode = moduleContainerCallback.getData(C2cTransfer.TAG_TRANSACTION_CODE) ?:
            "C2C_FUNDS_TRSFR" + if (selectedCardFromCurrencyCode == selectedCardToCurrencyCode) "" else "_M"

        // When TAG_TRANSACTION_CODE is unset, equal currency codes, including both null, give
        // C2C_FUNDS_TRSFR, and differing ones give C2C_FUNDS_TRSFR_M. updateTransfer is used only
        // if updatedTransaction is set and partialC2CShareTransfer is false; otherwise
        // transferFunds sends the same fields without a transfer id.
        showProgressDialog()
        (if (updatedTransaction != null && !partialC2CShareTransfer) service.updateTransfer(
            updatedTransaction!!.transferId, transactionCode,
            cardReferenceNoFrom, cardReferenceNoTo, parentCardRefNo,
            amount, frequency?.key, odRepetition, selectedCurrencyCode, comment
        ) else service.transferFunds(
            transactionCode,
            cardReferenceNoFrom,
            cardReferenceNoTo,
            parentCardRefNo,
            amount,
            frequency?.key,
            odRepetition,
            selectedCurrencyCode,
            comment
        )).enqueue(object : RetrofitCallback<ServerResponse<C2CResponse?>?>(activity) {
            // The dialog is hidden after the base error handling, and the screen stays where it
            // is.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(responseObject: ServerResponse<C2CResponse?>?) {
                hideProgressDialog()
                val responsePayload = responseObject?.responsePayload
                // Without a payload the dialog is hidden, but nothing is refreshed and the screen
                // does not move on.
                if (responsePayload != null) {
                    transferId = responsePayload.transId

                    refreshCardList()
                }
            }
        })
    }

    /**
     * Completes the flow begun in onSuccess: transferId is published only after the card list
     * refresh succeeds.
     */
    override fun onRefreshSuccess(ccCardsListServerResponse: ServerResponse<RefreshCardListResponse>) {
        super.onRefreshSuccess(ccCardsListServerResponse)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.TRANSFER_ID.value, transferId)
        moduleContainerCallback.jumpTo("C2cTransferSuccess")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                context,
                C2cTransferReview::class.java.simpleName
            )
            moduleContainerCallback.updateBackGroundImage(true)
            ((contentView?.findViewById<View>(R.id.svView) as ScrollView?)?.scheduleLayoutAnimation())
            // Runs each time visibility turns on, so the layouts and updatedTransaction reflect
            // the shared data at that moment.
            setUI()
        } else moduleContainerCallback.updateBackGroundImage(false)
    }

    /**
     * Set the UI.
     */
    private fun setUI() {
        initializeFLVerifyScreen(llTransferDetails, true, 1, false)
        val cardStatusText =
            (llTransferDetails.findViewWithTag<View>("5") as? BaseWidgetView)?.widgetView as? LabelWidget
        val debitCard = moduleContainerCallback.getSharedObjData("selectedCardTo") as? CardDao
        // For the destination card of type v (in any case), the label tagged 5 switches to
        // alternate text only if ALTRNT_MSG_ID is configured on it.
        if ("v".equals(debitCard?.type, ignoreCase = true) && cardStatusText != null)
            if (cardStatusText.isPropertyConfigured(PropertyId.ALTRNT_MSG_ID.propertyId)) cardStatusText.setAlternateText(
                true
            )
        val creditCardStatusText =
            (llTransferDetails.findViewWithTag<View>("3") as? BaseWidgetView)?.widgetView as? LabelWidget
        val creditCard =
            moduleContainerCallback.getSharedObjData("selectedCardFrom") as? CardDao

        // The same rule applies to the source card and the label tagged 3.
        if ("v".equals(creditCard?.type, ignoreCase = true) && creditCardStatusText != null)
            if (creditCardStatusText.isPropertyConfigured(PropertyId.ALTRNT_MSG_ID.propertyId)) creditCardStatusText.setAlternateText(
                true
            )
        // The summary layout gets the property map stored for C2CAccountSummary, whereas the
        // details layout call passed false.
        val propertyMap =
                RoomDataBaseUtil.Companion.getVcPropertiesMapAwait("C2CAccountSummary")
        initializeFLVerifyScreen(
            llAccountsSummary,
            true,
            1,
            propertyMap
        )
        // Null when no updated_transaction is shared or it has another type, which sends the next
        // submission down the new-transfer path.
        updatedTransaction =
            moduleContainerCallback.getSharedObjData("updated_transaction") as? TransferEditDetailsModel
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Shared-data key that clearC2cForm sets to true.
         */
        const val CLEAR_FIELDS = "clearForm"
    }
}
