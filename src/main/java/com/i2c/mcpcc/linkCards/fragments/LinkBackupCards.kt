/*
 * Lets the user pair a primary card with a backup card, accept terms and conditions, and send a
 * link request. The primary slot is filled from the default card or from a picker, and so is the
 * backup slot; both pickers deliver their result through onCardSelected, and the toCardSelected
 * flag decides which slot it fills. Choosing a backup card fetches terms and conditions into
 * termDataArray and shows a toggle, and turning the toggle on submits acceptance. The confirm
 * button works only once acceptTermsAndCondition and isCardLinked are both true; it caches card
 * labels, then opens a confirmation dialog whose continue button calls linkBackupCards.
 * onDataFetched opens the terms content held in termDataArray in a file viewer.
 */
package com.i2c.mcpcc.linkCards.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.api.ApiService
import com.i2c.mcpcc.cardlink.api.CardLinkService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TermsConditionResponse
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.registercard.response.TermsAndConditionsResponse
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.termsconditions.api.TermsConditionService
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.selector.callback.DataFetcherCallback
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.HTMLWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.ToggleBtnWgt
import retrofit2.Call
import java.util.concurrent.ConcurrentHashMap

class LinkBackupCards : MCPBaseFragment(), DataFetcherCallback {
    private var primaryCard: CardDao? = null
    private var backupCard: CardDao? = null
    private lateinit var llPrimaryCardView: LinearLayout
    private lateinit var llBackupCardView: LinearLayout
    private lateinit var llLinkCardView: LinearLayout
    /**
     * Becomes true only in onCardSelected, right after backupCard is assigned, and is reset by
     * setDefaultCards, so a true value means the backup slot holds a card.
     */
    private var isCardLinked: Boolean = false
    private var linkImageWidget: ImageWidget? = null
    private var termsConditionWidget: HTMLWidget? = null
    private var toggleTermsCondition: ToggleBtnWgt? = null
    /**
     * Set by the terms toggle and cleared again if the acceptance submission fails.
     */
    private var acceptTermsAndCondition: Boolean = false
    private var termsConditions: TermsConditionResponse? = null
    /**
     * Holds at most one entry, keyed "a-PDF" or "a-HTML", and onDataFetched looks the content up
     * by the same key.
     */
    private var termDataArray: MutableMap<String, Any?>? = null
    private var nrfContainer: BaseWidgetView? = null
    /**
     * Tells onCardSelected which slot a picked card belongs to: only a click on the backup slot
     * sets it true, while a click on the primary slot and setDefaultCards set it false.
     */
    private var toCardSelected = false


    companion object {
        /**
         * Sent as the location code when fetching terms, and used when submitting if the fetched
         * response carries no location code of its own.
         */
        private const val TNC_LOCALE = "L"
        /**
         * Matched against the button task id in showConfirmDialog.
         */
        const val TAG_CONTINUE_BUTTON = "7"
    }

    /**
     * Turns the toggle off and shows the terms widgets before the request goes out, so acceptance
     * for an earlier backup card is not carried over. On success and on error alike, termDataArray
     * is replaced with a new map and the widget is re-initialised with it.
     */
    private fun fetchTermAndCondition(cardDao: CardDao?) {
        toggleTermsCondition?.state = false

        toggleTermsCondition?.visibility = View.VISIBLE
        termsConditionWidget?.visibility = View.VISIBLE
        showProgressDialog()

        val request = ConcurrentHashMap<String, String>()

        // When the card has no reference number the key is left out, and the request still goes
        // out with only the location code.
        if (!cardDao?.cardReferenceNo.isNullOrEmpty())
            request["cardReferenceNo"] = cardDao?.cardReferenceNo!!

        request["termsAndConditionReqObj.tncLocationCode"] = TNC_LOCALE

        val call: Call<ServerResponse<TermsConditionResponse>> =
            ServiceLocator.getServiceManager().getService(ApiService::class.java)
                .getTermsAndConditions(
                    request
                )
        call.enqueue(object : RetrofitCallback<ServerResponse<TermsConditionResponse>>(this@LinkBackupCards.activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                termsConditions = null
                // An empty map makes the widget drop any content left over from a previously
                // chosen backup card.
                termDataArray = ConcurrentHashMap()
                termsConditionWidget?.initData(termDataArray, this@LinkBackupCards)
            }

            override fun onSuccess(response: ServerResponse<TermsConditionResponse>?) {
                hideProgressDialog()
                termsConditions = response?.getResponsePayload()
                termDataArray = ConcurrentHashMap()

                // PDF wins when bytes are present and the extension is "pdf" in any case.
                // Otherwise HTML text is used if it is non-empty, and if neither is present the
                // map stays empty.
                if (termsConditions?.getFileBytesData() != null && "PDF".equals(termsConditions?.getFileExtType(), ignoreCase = true)) {
                    termDataArray?.put("a-PDF", termsConditions?.getFileBytesData())
                } else if (!termsConditions?.getFileData().isNullOrEmpty()) {
                    termDataArray?.put("a-HTML", termsConditions?.getFileData())
                }
                termsConditionWidget?.initData(termDataArray, this@LinkBackupCards)
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so the base class already sees this class's
        // simple name during its own onCreate.
        vc_id = LinkBackupCards::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_link_backup_card, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        controller().showFadingEdge()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }


    /**
     * Each widget is unwrapped from its BaseWidgetView with getWidgetView and cast with as?, so a
     * missing or differently typed view leaves the field null and later ?. calls on it do nothing.
     * The cancel button id comes from the base library's R rather than this module's.
     */
    private fun initUI() {
        llPrimaryCardView = contentView.findViewById(R.id.card_view)
        llBackupCardView = contentView.findViewById(R.id.sec_card_view)
        llLinkCardView = contentView.findViewById(R.id.llLinkCardView)
        nrfContainer = contentView.findViewById(R.id.nrfContainer)
        termsConditionWidget =
            (contentView.findViewById<View>(R.id.termsConditionWidget) as? BaseWidgetView)?.getWidgetView() as? HTMLWidget
        linkImageWidget =
            (contentView.findViewById<View>(R.id.linkImageWidget) as? BaseWidgetView)?.getWidgetView() as? ImageWidget
        val btnConfirm: ButtonWidget? =
            (contentView.findViewById<View>(R.id.btnConfirm) as? BaseWidgetView)?.getWidgetView() as? ButtonWidget
        val btnCancel: ButtonWidget? =
            (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.getWidgetView() as? ButtonWidget

        toggleTermsCondition =
            (contentView.findViewById<View>(R.id.toggleTermsCondition) as? BaseWidgetView)?.getWidgetView() as? ToggleBtnWgt
        setListeners(btnConfirm, btnCancel)

        // Without a default card neither slot is populated and the toggle listener is never
        // attached until a card is selected.
        if (ServiceLocator.getInstance().getDefaultCard() != null) {
            populateUI(ServiceLocator.getInstance().getDefaultCard())
        }
        controller().hideLeftMenuBtn()
        controller().hideRightMenuBtn()

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // When the page becomes visible again with the shared "success" flag true and a primary
        // card kept, the primary card becomes the selected card and the page is rebuilt, which
        // clears the backup slot. The flag is then removed, so this runs once per success.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, LinkBackupCards::class.java.simpleName)

            controller().hideLeftMenuBtn()
            controller().hideRightMenuBtn()

            val success = moduleContainerCallback.getSharedObjData("success") as? Boolean
            val cardDao = primaryCard
            if (cardDao != null && success == true) {
                Methods.setSelectedCardReferenceNo(cardDao.cardReferenceNo)
                populateUI(cardDao)
                if (success == true) {
                    moduleContainerCallback.removeWidgetSharedData("success")
                }
            }
        }
    }


    /**
     * Rebuilds both slots through setDefaultCards, then attaches the toggle listener. Switching on
     * records acceptance and submits it to the server; switching off only clears the local flag.
     */
    private fun populateUI(defaultCard: CardDao?) {
        setDefaultCards(defaultCard)

        toggleTermsCondition?.setStateChangeListener { b ->
            if (b) {
                acceptTermsAndCondition = true
                submitTermAndCondition()
            } else {
                acceptTermsAndCondition = false
            }
        }
    }

    /**
     * This method is used to set default cards for link backup card.
     *
     * @param selectedCardFrom - card shown as the primary card.
     */
    private fun setDefaultCards(selectedCardFrom: CardDao?) {
        // The primary slot is loaded with the card's data, but the backup slot is loaded with the
        // white picker style and no card data, so it acts as an empty placeholder. The link image
        // is shown, isCardLinked is reset and the terms widgets are hidden until a backup card is
        // chosen.
        toCardSelected = false
        val cardVCUtilConfiguration = CardVCUtil.CardVCUtilConfiguration()
        primaryCard = selectedCardFrom
        llPrimaryCardView.removeAllViews()
        llBackupCardView.removeAllViews()

        cardVCUtilConfiguration.setCardContainerView(llPrimaryCardView)
        cardVCUtilConfiguration.setBaseFragment(this)
        cardVCUtilConfiguration.setCardVcId("PriAsBackupCardPicker")
        cardVCUtilConfiguration.setCardData(primaryCard)
        CardVCUtil.loadCardView(cardVCUtilConfiguration)

        val cardVCUtilConfiguration1 = CardVCUtil.CardVCUtilConfiguration()
        cardVCUtilConfiguration1.setCardContainerView(llBackupCardView)
        cardVCUtilConfiguration1.setBaseFragment(this)
        cardVCUtilConfiguration1.setCardVcId("PriAsBackupWhiteCardPicker")

        CardVCUtil.loadCardView(cardVCUtilConfiguration1)

        linkImageWidget?.showImage(true)
        isCardLinked = false
        toggleTermsCondition?.visibility = View.GONE
        termsConditionWidget?.visibility = View.GONE
    }

    private fun setListeners(btnConfirm: ButtonWidget?, btnCancel: ButtonWidget?) {
        llBackupCardView.setOnClickListener(this)
        btnConfirm?.setOnClickListener(mBtnConfirmClickListener)
        btnCancel?.setOnClickListener(mBtnCancelClickListener)
        llPrimaryCardView.setOnClickListener(mBtnCardClickListener)
    }

    /**
     * Click listeners
     */
    private val mBtnConfirmClickListener = View.OnClickListener {
        // Clicks do nothing until terms are accepted and a backup card is chosen.
        if (acceptTermsAndCondition && isCardLinked) {
            CacheManager.getInstance().addWidgetData(
                WidgetSource.PRIMARY_CARD_INFO.getValue(),
                setSelectedCardNumber(primaryCard)
            )
            CacheManager.getInstance().addWidgetData(
                WidgetSource.BACKUP_CARD_INFO.getValue(),
                setSelectedCardNumber(backupCard)
            )

            // The merged balance is cached only when both cards report a non-empty available
            // balance.
            if (!primaryCard?.availableBalance.isNullOrEmpty() &&
                !backupCard?.availableBalance.isNullOrEmpty()
            ) {
                CacheManager.getInstance().addWidgetData(
                    WidgetSource.MERGED_BALANCE.getValue(),
                    MCPMethods.getMergedBalance(primaryCard, backupCard)
                )
            }
            moduleContainerCallback.showDialogVC("LinkBackupCardsConfirmation", showConfirmDialog)
        }
    }

    /**
     * Builds a short label: the holder name plus a space if that key exists, then the masked
     * number with all spaces removed. A number longer than five characters is cut to its last five
     * and followed by two spaces; for example "**** **** **** 1234" becomes "************1234",
     * then "*1234  ". A missing number key contributes an empty string, and a null card returns
     * null.
     */
    private fun setSelectedCardNumber(card: CardDao?): String? {
        if (card == null) {
            return null
        }
        val maskedPrimaryCard = CardVCUtil.getCardViewData(card)
        var cardMaskedNo: String? = if (!maskedPrimaryCard.containsKey("card.fullMaskedCardNo")) ""
        else maskedPrimaryCard["card.fullMaskedCardNo"] as String?
        cardMaskedNo = cardMaskedNo?.replace(" ".toRegex(), "")
        var cardDetailsWitCardHolder = if (maskedPrimaryCard.containsKey(("card.cardHolderName"))) maskedPrimaryCard["card.cardHolderName"] as String? + " "
        else ""
        if (cardMaskedNo != null && cardMaskedNo.length > 5) {
            cardMaskedNo = cardMaskedNo.substring(cardMaskedNo.length - 5)
            cardMaskedNo += "  "
        }
        cardDetailsWitCardHolder += cardMaskedNo
        return cardDetailsWitCardHolder
    }

    private val mBtnCancelClickListener = View.OnClickListener {
        onBackPressed()
    }

    /**
     * Handling clicking on card
     */
    private val mBtnCardClickListener = View.OnClickListener {
        // False routes the picked card to the primary slot, and the picker is limited to primary
        // cards.
        toCardSelected = false
        moduleContainerCallback.addData("showCardPickerWallet", "N")
        openCardPicker(primaryCard, null, "showOnlyPrimaryCards", "")
    }

    private val showConfirmDialog = object : DialogCallback {
        override fun onTextChange(p0: String?) {}

        override fun onButtonClick(btnTaskId: String?, format: String?) {
            // Only the continue button starts the link request; every other dialog button is
            // ignored here.
            if (btnTaskId == TAG_CONTINUE_BUTTON) {
                linkBackupCards()
            }
        }
    }

    override fun onCardLoad(cardDao: CardDao?) {
        super.onCardLoad(cardDao)
        // With fewer than two cards eligible for this task there is nothing to pair, so the empty
        // view replaces the link layout. The loaded card is then handled like a picker selection.
        if (Methods.getCardsForTask("m_LnkPriCrdAsBkupCrd").size < 2) {
            showEmptyView(true)
        } else {
            showEmptyView(false)
        }
        onCardSelected(cardDao)

    }

    /**
     * A null card is ignored. For the backup slot it fetches terms for the picked card, draws it
     * in the backup container, hides the link image and marks the pair linked. Any other selection
     * resets both slots with the card as the new primary.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        if (cardDao == null) return
        if (toCardSelected) {
            fetchTermAndCondition(cardDao)

            val cardVCUtilConfiguration = CardVCUtil.CardVCUtilConfiguration()
            backupCard = cardDao
            llBackupCardView.removeAllViews()

            cardVCUtilConfiguration.setCardContainerView(llBackupCardView)
            cardVCUtilConfiguration.setBaseFragment(this)
            cardVCUtilConfiguration.setCardVcId("PriAsBackupWhiteCardPicker")
            cardVCUtilConfiguration.setCardData(backupCard)

            CardVCUtil.loadCardView(cardVCUtilConfiguration)
            linkImageWidget?.showImage(false)
            isCardLinked = true
            buttonWgtCheckMandatoryFields()
        } else {
            setDefaultCards(cardDao)
        }
    }

    /**
     * Also hides any progress dialog. The two containers swap visibility only when nrfContainer
     * was found.
     */
    private fun showEmptyView(show: Boolean) {
        hideProgressDialog()
        if (nrfContainer != null) {
            nrfContainer?.visibility = if (show) View.VISIBLE else View.GONE
            llLinkCardView.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * Sends an opt-in of "Y" against the primary card's reference number, which must be present.
     * The location code and institution id come from the last fetched terms, falling back to
     * TNC_LOCALE and an empty id. On error the flag and the toggle are both reset to off; success
     * only hides the progress dialog.
     */
    private fun submitTermAndCondition() {
        showProgressDialog()
        val submitTermService =
            ServiceLocator.getServiceManager().getService(TermsConditionService::class.java)

        val request = ConcurrentHashMap<String, String>()

        request["cardReferenceNo"] = primaryCard?.cardReferenceNo!!
        request["termsAndConditionReqObj.userOptIn"] = "Y"

        if (termsConditions?.getTncLocCode() != null) {
            request["termsAndConditionReqObj.tncLocationCode"] =
                termsConditions?.getTncLocCode()!!
        } else {
            request["termsAndConditionReqObj.tncLocationCode"] = TNC_LOCALE
        }

        if (termsConditions?.getTncInstId() != null) {
            request["termsAndConditionReqObj.tncInstId"] = termsConditions?.getTncInstId()!!
        } else {
            request["termsAndConditionReqObj.tncInstId"] = ""
        }

        val call: Call<ServerResponse<TermsConditionResponse>> = submitTermService.submitTermsAndConditions(request)
        call.enqueue(object : RetrofitCallback<ServerResponse<TermsConditionResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                acceptTermsAndCondition = false
                toggleTermsCondition?.state = false
            }

            override fun onSuccess(response: ServerResponse<TermsConditionResponse>?) {
                hideProgressDialog()
            }
        })
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // A click on the backup slot sets toCardSelected first so that the picker result fills the
        // backup slot. The picker is offered the current backup and primary cards and asked for
        // cards of the same program.
        if (view?.id == R.id.sec_card_view) {
            toCardSelected = true
            moduleContainerCallback.addData("showCardPickerWallet", "N")
            openCardPicker(backupCard, primaryCard, "showAllCardsOfSameProgram", "")
        }
    }

    override fun buttonWgtCheckMandatoryFields(): Boolean {
        // The button becomes enabled only when the base checks pass and both the terms flag and
        // the link flag are set.
        return acceptTermsAndCondition && isCardLinked && super.buttonWgtCheckMandatoryFields()
    }


    /**
     * The first entry of dataSet gives the content type or key and the second gives the title, so
     * at least two entries are expected. A URL opens directly in the file viewer. Otherwise the
     * HTML or PDF content is looked up in termDataArray by that key, and the viewer opens only for
     * types containing HTML, URL or PDF.
     */
    override fun onDataFetched(dataSet: List<KeyValuePair>?) {
        val item = DashboardMenuItem()
        item.setWebViewTaskId("m_FileViewer")
        val container = BaseMethods.getWebViewActivity(activity, item) as ModuleContainer
        val type = dataSet?.get(0)?.getValue()
        val title = dataSet?.get(1)?.getValue()

        if (Methods.isUrl(type)) {
            item.setMenuUrl(type)
            container.addData("TITLE", title)
            addFragmentOnTop(container)
        } else {
            if (type?.contains("HTML") == true) {
                val htmlContent = termDataArray?.get(type)
                if (htmlContent is String) {
                    container.addData("HTML", htmlContent as String)
                }
            }
            if (type?.contains("PDF") == true) {
                if (termDataArray?.containsKey(type) == true) {
                    val tcResponse = TermsAndConditionsResponse()
                    // Download is offered only when raw PDF bytes exist. The file name and text
                    // are also shared with the module container for that download.
                    if (termsConditions?.getFileBytesData() != null) {
                        tcResponse.setFileBytesDataMbl(termsConditions?.getFileBytesData())
                        tcResponse.setFileName(termsConditions?.getFileName())
                        container.addData("SHOW_DOWNLOAD", "Y")
                        moduleContainerCallback.addSharedDataObj("serverFileName", termsConditions?.getFileName())
                        moduleContainerCallback.addSharedDataObj("fileData", termsConditions?.getFileData())
                    }
                    container.addSharedDataObj("PDF", tcResponse)
                }
            }
            if (type?.contains("HTML") == true || type?.contains("URL") == true || type?.contains("PDF") == true) {
                container.addData("TITLE", title)
                addFragmentOnTop(container)
            }
        }
    }

    /**
     * Runs after the continue button in the confirmation dialog. The request (and its progress
     * dialog) goes out only when the primary card has a reference number. On success it moves to
     * the success screen and refreshes the card list.
     */
    fun linkBackupCards() {
        val request = ConcurrentHashMap<String, String>()
        if (!primaryCard?.cardReferenceNo.isNullOrEmpty()) {
            showProgressDialog()
            request["cardLinkUnlinkReqObj.cardReferenceNo"] = primaryCard!!.cardReferenceNo!!
            // backupCard is non-null here because the confirm path requires isCardLinked, which is
            // set only after backupCard is assigned.
            request["cardLinkUnlinkReqObj.backupCardReferenceNo"] = backupCard!!.cardReferenceNo!!

            val call: Call<ServerResponse<String>> =
                ServiceLocator.getServiceManager().getService(CardLinkService::class.java)
                    .linkBackupCard(
                        request
                    )
            call.enqueue(object : RetrofitCallback<ServerResponse<String>>(this@LinkBackupCards.activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<String>?) {
                    hideProgressDialog()
                    // Moves to the success screen first, then reloads the card list so the new
                    // link shows up.
                    moduleContainerCallback.jumpTo(LinkBackupCardsSuccess::class.java.simpleName)
                    refreshCardList()
                }
            })
        }
    }
}
