/*
 * Runs the confirmation step of a card reissue. Each time the page becomes visible, setUI loads
 * the selected card, shipping method, card design and action object from the module's shared data.
 * Submit sends these to BlockReissueService.reissueCard, keeps the returned payload in reissueResp
 * and starts a card list refresh. onRefreshSuccess then reads both the reissued card and the old
 * card from the refreshed list, publishes their details as widget shared data and jumps to
 * "ReissueCardSuccess". Submit must follow setUI, since it dereferences selectedCard with !!.
 */
package com.i2c.mcpcc.block_reissue.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.block_reissue.model.ActionDAO
import com.i2c.mcpcc.block_reissue.model.ReissueResponseDAO
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.CardDesign
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.network.blockreissue.BlockReissueService
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.suplementrycard.response.FetchPostageFeeDao
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.BaseMethods.getMessages
import com.i2c.mobile.base.util.BaseMethods.isNullOrEmptyString
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class ReissueCardConfirmation : MCPBaseFragment() {
    /**
     * The confirmation container handed to initializeFLVerifyScreen each time setUI runs.
     */
    private var verifyView: LinearLayout? = null
    private var actionObj: ActionDAO? = null
    private var cardDesign: CardDesign? = null
    /**
     * Null until the reissue call succeeds with a payload; onRefreshSuccess reads its serial
     * number and encrypted expiry fields from here.
     */
    private var reissueResp: ReissueResponseDAO? = null
    private var selectedCard: CardDao? = null
    private var shippingMethod: FetchPostageFeeDao? = null
    private var tvReissueDesc: BaseWidgetView? = null

    private fun initUI() {
        // contentView is assigned in onCreateView, so initUI is only valid after it;
        // onActivityCreated is called after onCreateView.
        verifyView = contentView.findViewById(R.id.llConfirmView)
        tvReissueDesc = contentView.findViewById<BaseWidgetView>(R.id.tvReissueDesc)
        val btnSubmit = contentView.findViewById<BaseWidgetView>(com.i2c.mobile.R.id.btnSubmit)
        val btnCancel = contentView.findViewById<BaseWidgetView>(com.i2c.mobile.R.id.btnCancel)
        // Both buttons use this fragment as listener, and onClick routes them by view id.
        btnSubmit.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }

    private fun setUI() {
        // Each key is copied only when present, so a missing key leaves the field's earlier value
        // in place; a value of a different type makes the cast throw.
        if (moduleContainerCallback.getSharedObjData("selected_card") != null)
            selectedCard = moduleContainerCallback.getSharedObjData("selected_card") as CardDao

        if (moduleContainerCallback.getSharedObjData("selected_shipping_method") != null)
            shippingMethod = moduleContainerCallback.getSharedObjData("selected_shipping_method") as FetchPostageFeeDao

        if (moduleContainerCallback.getSharedObjData("selected_card_design") != null)
            cardDesign = moduleContainerCallback.getSharedObjData("selected_card_design") as CardDesign

        if (moduleContainerCallback.getSharedObjData("actionObj") != null)
            actionObj = moduleContainerCallback.getSharedObjData("actionObj") as ActionDAO
        (tvReissueDesc!!.widgetView as LabelWidget).reApplyProperties()
        initializeFLVerifyScreen(verifyView, false, 1, false)
    }


    private fun submitReissueCardRequest() {
        val service = AppManager.getServiceManager().getService(BlockReissueService::class.java)
        // selectedCard!! throws if no selected card was ever loaded; shipping key, design id and
        // reason/option ids are sent as null when their objects are missing.
        val call = service.reissueCard(selectedCard!!.cardReferenceNo, shippingMethod?.key, cardDesign?.cardDesignId, actionObj?.reissueReason?.reissueReasonId, actionObj?.reissueReason?.reissueOptionId)
        // The progress dialog opened here is closed in both onError and onSuccess, before anything
        // else runs.
        showProgressDialog()
        call!!.enqueue(object : RetrofitCallback<ServerResponse<ReissueResponseDAO>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                hideProgressDialog()
                super.onError(responseCode)
            }

            override fun onSuccess(responseObject: ServerResponse<ReissueResponseDAO>?) {
                hideProgressDialog()
                // With a null response or payload, the dialog closes but nothing is refreshed and
                // the screen does not move on.
                if (responseObject != null && responseObject.responsePayload != null) {
                    this@ReissueCardConfirmation.reissueResp = responseObject.responsePayload
                    refreshCardList()
                }
            }
        })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }


    override fun onClick(v: View) {

        when (v.id) {
            // Cancel reuses the back-button handler, which returns to "BlockReissueCard".
            com.i2c.mobile.R.id.btnCancel -> onLeftButtonClicked()
            com.i2c.mobile.R.id.btnSubmit -> submitReissueCardRequest()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate, so the base class sees it during its own onCreate.
        vc_id = ReissueCardConfirmation::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_review_reissue, container, false)
        return contentView
    }

    /**
     * Returning true marks the back action as handled here.
     */
    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo("BlockReissueCard")
        return true
    }

    override fun onRefreshSuccess(ccCardsListServerResponse: ServerResponse<RefreshCardListResponse>) {
        super.onRefreshSuccess(ccCardsListServerResponse)

        // This block publishes the reissued card and runs only if the response has a serial number
        // that is found in the refreshed list.
        if (!isNullOrEmptyString(reissueResp?.cardSrNo)) {
            var cardDao = Methods.getCardBySerialNo(reissueResp?.cardSrNo)
            if (cardDao != null) {
                // Case-insensitive: status "I" or "i" selects message 10431, and any other status
                // selects 10432; the title is 10346 in both cases.
                if ("I".equals(cardDao.statusCode, true)) {

                    baseModuleCallBack.addWidgetSharedData(WidgetSource.BLOCK_CARD_SUCCESS_DESC.value, getMessages(activity, "10431"))
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.blockDetailTitle.value, getMessages(activity, "10346"))
                } else {
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.BLOCK_CARD_SUCCESS_DESC.value, getMessages(activity, "10432"))
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.blockDetailTitle.value, getMessages(activity, "10346"))
                }
                // Missing or empty card fields are published as "" so the success widgets get a
                // string instead of null.
                baseModuleCallBack.addWidgetSharedData(WidgetSource.CARDHOLDERNAME.value, if (!isNullOrEmptyString(cardDao.cardHolderName)) cardDao.cardHolderName else "")
                baseModuleCallBack.addWidgetSharedData(WidgetSource.CARD_MASKEDNO.value, if (!isNullOrEmptyString(cardDao.maskedCardNo)) cardDao.maskedCardNo else "")
                baseModuleCallBack.addWidgetSharedData(WidgetSource.CARD_FULL_MASKEDNO.value, if (!isNullOrEmptyString(cardDao.fullMaskedCardNo)) cardDao.fullMaskedCardNo else "")
                baseModuleCallBack.addWidgetSharedData(WidgetSource.CARD_BALANCE.value, if (!isNullOrEmptyString(cardDao.availableBalance)) cardDao.availableBalance else "")
                // The new expiry is stored encrypted and decrypted only when present; otherwise
                // CARD_EXPIRY is not written here.
                if (!BaseMethods.isNullOrEmptyString(reissueResp?.newExpiry)) {
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.CARD_EXPIRY.value, EncryptionUtils.getInstance().decryptField(reissueResp?.newExpiry))
                }
                // Status label and colours are published only when a status config exists for the
                // card; the text colour is always white.
                val cardStatusConfigs = Methods.getCardStatusConfigs(cardDao)
                if (cardStatusConfigs != null) {
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.CARD_STATUS.value, if (!isNullOrEmptyString(cardDao.cardStatusAbrv)) cardDao.cardStatusAbrv else "")
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.newStatusTextColor.value, "#ffffff")
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.newStatusBC.value, cardStatusConfigs.borderColor)
                    baseModuleCallBack.addWidgetSharedData(WidgetSource.newStatusBg.value, cardStatusConfigs.bgColor)

                }
            }
        }

        if (selectedCard != null) {

            if (!isNullOrEmptyString(reissueResp?.cardSrNo)) {
                // When the reissue produced a different serial, the old card is read again from
                // the refreshed list so its values are current; if it is not found, the
                // pre-refresh object is kept.
                if (selectedCard!!.cardSerialNo != reissueResp?.cardSrNo) {
                    var newCardDao = Methods.getCardBySerialNo(selectedCard!!.cardSerialNo)
                    if (newCardDao != null)
                        selectedCard = newCardDao
                }
            }

            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardName.value, if (selectedCard!!.cardHolderName.isNullOrEmpty()) "" else selectedCard!!.cardHolderName.toString())
            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardNumber.value, if (selectedCard!!.maskedCardNo.isNullOrEmpty()) "" else selectedCard!!.maskedCardNo.toString())
            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldFullCardNumber.value, if (selectedCard!!.fullMaskedCardNo.isNullOrEmpty()) "" else selectedCard!!.fullMaskedCardNo.toString())
            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldBalance.value, if (selectedCard!!.availableBalance.isNullOrEmpty()) "" else selectedCard!!.availableBalance.toString())
            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardStatus.value, if (selectedCard!!.statusCode.isNullOrEmpty()) "" else selectedCard!!.statusCode.toString())
            if (!isNullOrEmptyString(reissueResp?.expiryDate)) {

                // The old card's expiry comes from the reissue response, not from selectedCard,
                // and is written only when present.
                baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardExpiry.value, EncryptionUtils.getInstance().decryptField(reissueResp?.expiryDate))

            }
            // Unlike the fields above, the last transaction date is passed through unchanged, even
            // when null.
            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardTransaction.value, selectedCard!!.lastTransactionDate)
            // A missing activation date is shown as "-" instead of "".
            baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardActivation.value, if (selectedCard!!.firstActivatedOn.isNullOrEmpty()) "-" else selectedCard!!.firstActivatedOn.toString())

            val cardStatusConfigs = Methods.getCardStatusConfigs(selectedCard)
            if (cardStatusConfigs != null) {
                baseModuleCallBack.addWidgetSharedData(WidgetSource.oldCardStatus.value, if (selectedCard?.cardStatusAbrv.isNullOrEmpty()) "" else selectedCard?.cardStatusAbrv.toString())
                baseModuleCallBack.addWidgetSharedData(WidgetSource.oldStatusTextColor.value, "#ffffff")
                baseModuleCallBack.addWidgetSharedData(WidgetSource.oldStatusBC.value, cardStatusConfigs.borderColor)
                baseModuleCallBack.addWidgetSharedData(WidgetSource.oldStatusBg.value, cardStatusConfigs.bgColor)
            }
        }
        // The jump happens even when neither block above published anything, for example when
        // selectedCard is null and the response has no serial number.
        moduleContainerCallback.jumpTo("ReissueCardSuccess")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Used as the page-visible hook: navigation, background and setUI are refreshed on every
        // show, so shared data chosen on earlier steps is read again.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, ReissueCardConfirmation::class.java.simpleName)
            moduleContainerCallback.updateBackGroundImage(true)
            setUI()
        } else {
            // When the page is hidden, only the background flag is reset.
            moduleContainerCallback.updateBackGroundImage(false)
        }
    }

    override fun onDestroyView() {
        // Adds nothing beyond the base class teardown.
        super.onDestroyView()
    }


}
