/*
 * Renders the account information screen for the card held by CardSummary: it caches the card's
 * balance and currency values for the layout's widgets, then shows the card number, expiry and CVV
 * either as masked placeholders or as clear values taken from the card. In masked mode, the fetch
 * button and a tap on any masked label call fetchCardData, which decrypts the returned fields,
 * fills the labels and reveals one label or all three. The dataAlreadyFetched flag stops repeat
 * fetches after the first success. After rendering, loadView clears the fetched-data marker and
 * the card's clear number, CVV and expiry. The right menu button downloads a card-info PDF and
 * hands its file name and open stream to the module container through shared data.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.FetchCardDataDao
import com.i2c.mcpcc.service.api.CardApiService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.MultiStateActionType
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.listener.MultiStateWidgetClickListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.SeparatorWidget
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Account Information screen
 */

class AccountInfo : MCPBaseFragment() {

    /*****************************
     * VIEWS
     * ****************************/
    /**
     * Expiry lablel layout
     */
    private var lytExpiry: LinearLayout? = null

    /**
     * Card Number lable layout
     */
    private var lytCardNo: LinearLayout? = null

    /**
     * cvv layout
     */
    private var lytCvv: LinearLayout? = null

    /**
     * cvv label
     */
    private var lblCvv: LabelWidget? = null

    /**
     * expiry label
     */
    private var lblExpiry: LabelWidget? = null

    /**
     * card no label
     */
    private var lblCardNo: LabelWidget? = null


    /**
     * fetch bttton
     */

    private var fetchCardDatBtn: ButtonWidget? = null

    /**
     * separators
     */

    private var expirySeparator: SeparatorWidget? = null
    /**
     * Each separator is hidden together with its row in loadView; setSeparatorVisibility shows all
     * three again after a fetch when the card allows PDF download.
     */
    private var cvvSeparator: SeparatorWidget? = null
    private var cardNoSeparator: SeparatorWidget? = null

    /*****************************
     * Containers
     * ***************************/
    /**
     * fetch button container
     */
    private var fetchCardDataContainer: ContainerWidget? = null


    /***********************
     * FLAGS
     * ***********************/
    var dataAlreadyFetched = false

    /**********************
     * Other Values
     * *********************/

    private var cvvValue: String? = null
    /**
     * These hold the decrypted values from the latest successful fetch; a null result hides the
     * matching row instead of showing an empty label.
     */
    private var expiryValue: String? = null
    private var cardNoValue: String? = null

    /**
     * The cache is filled before the layout is inflated, so anything the inflated widgets read
     * from CacheManager while they are built already holds the current card's values.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        addDataInCache()

        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.accountinfo_layout, container, false)
        // This needs contentView, so it must run after inflation; view lookup and data binding
        // wait until onActivityCreated.
        setHeightsToView()
        return contentView
    }

    /**
     *set cache data
     */

    private fun addDataInCache() {
        // CacheManager is shared beyond this screen, so an absent description is removed rather
        // than skipped, and no value left by an earlier card stays visible.
        if (CardSummary.getCurrentCard()?.currencyDesc.isNullOrEmpty()) {
            CacheManager.getInstance().removeWidgetData("Card.CurrencyDesc")
        } else {
            CacheManager.getInstance().addWidgetData(
                "Card.CurrencyDesc",
                CardSummary.getCurrentCard()?.currencyDesc.toString()
            )
        }
        // A setting of "Y", in any case, makes the available credit limit come from
        // availableActualCreditLimit; any other value, or null, uses availableCreditLimit. In both
        // branches a null limit is cached as "0.00".
        if (AppSession.getInstance().getAppSettings().showCreditLimitAsAvailableBalance != null && "Y".equals(
                AppSession.getInstance().getAppSettings().showCreditLimitAsAvailableBalance, ignoreCase = true
            )
        ) {
            CacheManager.getInstance().addWidgetData(
                "Card.AvailableCreditLimit",
                if (CardSummary.getCurrentCard()
                        ?.creditCardStatementVo?.availableActualCreditLimit != null
                ) CardSummary.getCurrentCard()
                    ?.creditCardStatementVo?.availableActualCreditLimit.toString() else "0.00"
            )
        } else {
            CacheManager.getInstance().addWidgetData(
                "Card.AvailableCreditLimit",

                if (CardSummary.getCurrentCard()
                        ?.creditCardStatementVo?.availableCreditLimit != null
                ) CardSummary.getCurrentCard()
                    ?.creditCardStatementVo?.availableCreditLimit.toString()
                else "0.00"
            )
        }
        // The statement values are cached from their string form; when
        // BaseMethods.isNullOrEmptyString reports that form empty, "0.00" is stored so the label
        // still shows an amount.
        CacheManager.getInstance().addWidgetData(
                "Card.StatementBalance",
                if (BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()
                                ?.creditCardStatementVo?.statementBalance.toString()))
                    "0.00"
                else CardSummary.getCurrentCard()
                        ?.creditCardStatementVo?.statementBalance.toString()
        )

        CacheManager.getInstance().addWidgetData(
                "Card.PstTotCredits",
                if (BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()
                                ?.creditCardStatementVo?.pstTotCredits.toString()))
                    "0.00"
                else CardSummary.getCurrentCard()
                        ?.creditCardStatementVo?.pstTotCredits.toString()

        )

        CacheManager.getInstance().addWidgetData(
                "Card.CurrentCharges",
                if (BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()
                                ?.creditCardStatementVo?.currentCharges.toString()))
                    "0.00"
                else CardSummary.getCurrentCard()
                        ?.creditCardStatementVo?.currentCharges.toString()

        )
        // The condition is written the other way round from the entries above, but the outcome is
        // the same: a non-empty value is cached, otherwise "0.00".
        CacheManager.getInstance().addWidgetData(
                "Card.CreditLimit",
                if (!BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.creditLimit.toString()))
                    CardSummary.getCurrentCard()?.creditCardStatementVo?.creditLimit.toString()
                else "0.00"

        )
        //Currency Symbol & Code
        if (BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()?.currencyCode.toString()
                )) {
            // Like the description, an empty currency code or symbol removes its key instead of
            // caching a blank, so a previous card's currency never lingers.
            CacheManager.getInstance().removeWidgetData("currency_code")
        } else {
            CacheManager.getInstance().addWidgetData(
                "currency_code",
                CardSummary.getCurrentCard()?.currencyCode.toString()
            )
        }
        if (BaseMethods.isNullOrEmptyString(
                CardSummary.getCurrentCard()?.currencySymbol.toString()
            )
        ) {
            CacheManager.getInstance().removeWidgetData("currency_symbol")
        } else {
            CacheManager.getInstance().addWidgetData(
                "currency_symbol",
                CardSummary.getCurrentCard()?.currencySymbol.toString()
            )
        }
    }

    /**
     * loadView runs here rather than in onCreateView, because it also wires the activity
     * controller's right menu button, which needs the host activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadView()
    }

    /**
     * Binds the views and picks one of two display modes for the current card, then clears the
     * shared card's sensitive fields so they exist only in the labels.
     */
    private fun loadView() {


        // These are hard casts, so the layout must contain lytExpiry and lytCardNo as
        // LinearLayouts or this throws.
        lytExpiry = contentView.findViewById<View>(R.id.lytExpiry) as LinearLayout
        lytCardNo = contentView.findViewById<View>(R.id.lytCardNo) as LinearLayout
        lytCvv = contentView.findViewById(R.id.lytCvv)

        // Each label lives inside a BaseWidgetView wrapper. The as? casts yield null when the view
        // is missing or wraps a different widget, and every later use is null-aware, so that row
        // is then just left alone.
        lblExpiry = (contentView.findViewById<View>(R.id.expiryCredit) as? BaseWidgetView)?.widgetView as? LabelWidget
        lblCardNo = (contentView.findViewById<View>(R.id.cardNoCredit) as? BaseWidgetView)?.widgetView as? LabelWidget
        lblCvv = (contentView.findViewById<View>(R.id.cvvCredit) as? BaseWidgetView)?.widgetView as? LabelWidget


        fetchCardDatBtn = (contentView.findViewById<View>(R.id.fetchCardDatBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget

        this.cvvSeparator = (contentView.findViewById<View>(R.id.cvvSparator) as? BaseWidgetView)?.widgetView as? SeparatorWidget
        this.expirySeparator = (contentView.findViewById<View>(R.id.expirySeparator) as? BaseWidgetView)?.widgetView as? SeparatorWidget
        this.cardNoSeparator = (contentView.findViewById<View>(R.id.cardNoSeaparator) as? BaseWidgetView)?.widgetView as? SeparatorWidget

        this.fetchCardDataContainer = (contentView.findViewById<View>(R.id.fetchCardDataContainer) as? BaseWidgetView)?.widgetView as? ContainerWidget


        // Declared non-null, so the layout must contain label3; linear1 and currencySeparator take
        // its visibility so the currency row and its separator show or hide together.
        val label3View: BaseWidgetView = contentView.findViewById(R.id.label3)
        contentView.findViewById<View>(R.id.linear1).visibility = label3View.visibility
        contentView.findViewById<View>(R.id.currencySeparator).visibility = label3View.visibility

        // Masked mode applies when the card has a view-detail map and no fetched card data;
        // otherwise, with a card present, the clear values already on the card are shown.
        if (CardSummary.getCurrentCard() != null && CardSummary.getCurrentCard()?.cardViewDetailMap != null && CardSummary.getFetchedCardData() == null) {
            this.fetchCardDataContainer?.visibility = View.VISIBLE
            fetchCardDatBtn?.setTouchListener(cardDataBtnListener)
            // A field is shown only when its flag is present and not "N" in any case, so a flag of
            // "Y" shows it and a missing flag hides the row and its separator.
            if (CardSummary.getCurrentCard()?.cardViewDetailMap?.showCard == null || "N".equals(
                    CardSummary.getCurrentCard()?.cardViewDetailMap?.showCard,
                    ignoreCase = true
                )
            ) {
                lytCardNo?.visibility = View.GONE
                cardNoSeparator?.visibility = View.GONE
            } else {
                lytCardNo?.visibility = View.VISIBLE
                // The regex "." matches every character, so the 14-character defCard becomes 14
                // bullets; only the placeholder's length reaches the screen. Masking is turned off
                // so that a tap fetches the real value.
                lblCardNo?.setText(defCard.replace(".".toRegex(), "\u2022"))
                enableDisableMasking(lblCardNo, false)
            }
            if (CardSummary.getCurrentCard()?.cardViewDetailMap?.showExpiry == null || "N".equals(
                    CardSummary.getCurrentCard()?.cardViewDetailMap?.showExpiry,
                    ignoreCase = true
                )
            ) {
                lytExpiry?.visibility = View.GONE
                expirySeparator?.visibility = View.GONE
            } else {
                lytExpiry?.visibility = View.VISIBLE
                // defExp has five characters, so the masked expiry shows five bullets.
                lblExpiry?.setText(defExp.replace(".".toRegex(), "\u2022"))
                enableDisableMasking(lblExpiry, false)
            }

            if (CardSummary.getCurrentCard()?.cardViewDetailMap?.showCvv == null || "N".equals(
                    CardSummary.getCurrentCard()?.cardViewDetailMap?.showCvv,
                    ignoreCase = true
                )
            ) {
                lytCvv?.visibility = View.GONE
                cvvSeparator?.visibility = View.GONE
            } else {
                lytCvv?.visibility = View.VISIBLE
                // defCVV has three characters, giving three bullets.
                lblCvv?.setText(defCVV.replace(".".toRegex(), "\u2022"))
                enableDisableMasking(lblCvv, false)
            }


        } else if (CardSummary.getCurrentCard() != null) {
            // In clear mode no fetch is needed, so the fetch container is hidden and labels are
            // filled straight from the card without the masking setup.
            this.fetchCardDataContainer?.visibility = View.GONE
            if (CardSummary.getCurrentCard()?.cardNo == null || CardSummary.getCurrentCard()?.cardNo?.isEmpty() == true) {
                lytCardNo?.visibility = View.GONE
                cardNoSeparator?.visibility = View.GONE
            } else {
                lytCardNo?.visibility = View.VISIBLE
                // Every group of four characters gets a trailing space, then the trim drops the
                // last one: a value like "ABCDEFGHIJ" becomes "ABCD EFGH IJ".
                lblCardNo?.setText(CardSummary.getCurrentCard()?.cardNo.toString().replace(("(.{4})").toRegex(), "$1 ").trim { it <= ' ' })
            }
            if (CardSummary.getCurrentCard()?.expiryDate == null || CardSummary.getCurrentCard()?.expiryDate?.isEmpty() == true) {
                lytExpiry?.visibility = View.GONE
                expirySeparator?.visibility = View.GONE
            } else {
                lytExpiry?.visibility = View.VISIBLE
                // The stored expiry is passed to Methods.convertDate with the input pattern
                // yyyy-MM-dd and the output pattern MM yyyy.
                lblExpiry?.setText(
                        Methods.convertDate(CardSummary.getCurrentCard()?.expiryDate.toString(), "yyyy-MM-dd", "MM yyyy"))

            }
            if (CardSummary.getCurrentCard()?.cvv == null || CardSummary.getCurrentCard()?.cvv?.isEmpty() == true) {
                lytCvv?.visibility = View.GONE
                cvvSeparator?.visibility = View.GONE
            } else {
                lytCvv?.visibility = View.VISIBLE
                lblCvv?.setText(CardSummary.getCurrentCard()?.cvv.toString())
            }
        }
        // Resetting the fetched-data marker means that the next load of a card with a view-detail
        // map starts in masked mode again.
        CardSummary.setFetchedCardData(null)
        if (CardSummary.getCurrentCard() != null) {
            // Once the labels are set, the card's clear number, CVV and expiry are nulled on the
            // shared card, so a later clear-mode load hides those rows unless the values are set
            // again.
            CardSummary.getCurrentCard()?.cardNo = null
            CardSummary.getCurrentCard()?.cvv = null
            CardSummary.getCurrentCard()?.expiryDate = null
        }

        // The click reads the current card when it happens, not when the listener is registered;
        // with no card the click does nothing.
        appControlActivityController().setRightMenuBtnClickListener {
            if (CardSummary.getCurrentCard() != null) {
                fetchVirtualCardPDF(CardSummary.getCurrentCard()?.cardReferenceNo)
            }
        }
    }


    /**
     * initailzie the height of the view components by density
     */


    private fun setHeightsToView() {
        // Each row's layout params are replaced, not changed, so any height or margin set in XML
        // is dropped. Eight rows get a height of BaseMethods.heightAdjustment("75"), and linear6
        // gets "80".
        contentView.findViewById<View>(R.id.lytExpiry).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.lytCardNo).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.lytCvv).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.linear1).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.linear2).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )

        contentView.findViewById<View>(R.id.linear3).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.linear4).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.linear5).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("75", context)
                )
        contentView.findViewById<View>(R.id.linear6).layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        BaseMethods.heightAdjustment("80", context)
                )


    }


    /**
     * fetch card cvv, card expiry , card no from api
     * @param lblWgt label to reveal once the data is fetched; pass null to reveal
     * all card labels
     */

    private fun fetchCardData(lblWgt: LabelWidget?) {
        // The service comes from ServiceLocator here, while fetchVirtualCardPDF takes its service
        // from AppManager.
        val cardApi: CardApiService =
            ServiceLocator.getServiceManager().getService(CardApiService::class.java)

        val call =
                cardApi.fetchCardData(CardSummary.getCurrentCard()?.cardReferenceNo)
        // The progress dialog is shown before enqueueing, and both callback paths hide it first,
        // so it never stays open after a reply.
        showProgressDialog()
        val callback: RetrofitCallback<ServerResponse<FetchCardDataDao>> =
                object : RetrofitCallback<ServerResponse<FetchCardDataDao>>(
                        activity
                ) {
                    override fun showFailureError(responseCode: ResponseCodes) {
                        hideProgressDialog()
                        super.showFailureError(responseCode)
                    }

                    override fun onSuccess(cardDataResponse: ServerResponse<FetchCardDataDao>?) {

                        hideProgressDialog()
                        // Setting the flag makes the neutral-click listeners from
                        // enableDisableMasking stop fetching; it is never reset, so a fragment
                        // fetches at most once after a success.
                        dataAlreadyFetched = true
                        fetchCardDataContainer?.visibility = View.VISIBLE
                        fetchCardDatBtn?.setButtonState(-1)

                        // The separators come back only when alwCardInfoPDFDwnlod is "Y" in any
                        // case; otherwise those hidden in loadView stay hidden.
                        if ("Y".equals(
                                CardSummary.getCurrentCard()?.alwCardInfoPDFDwnlod,
                                ignoreCase = true
                            )
                        ) {
                            setSeparatorVisibility()
                        }

                        if (cardDataResponse != null) {

                            // Each encrypted field is decrypted on its own; a null result hides
                            // only that row, so a reply can reveal any subset of the three.
                            cvvValue =
                                    EncryptionUtils.getInstance()
                                            .decryptField(cardDataResponse.responsePayload?.encCvv)
                            if (cvvValue != null) {

                                lytCvv?.visibility = View.VISIBLE
                                lblCvv?.setText(cvvValue)
                                // Masking is now enabled with the touch-hold click type, and the
                                // fetch listener is removed, since the label holds the real value.
                                enableDisableMasking(lblCvv, true)
                            } else {
                                lytCvv?.visibility = View.GONE
                            }

                            expiryValue =
                                    EncryptionUtils.getInstance()
                                            .decryptField(cardDataResponse.responsePayload?.encExpiryDate)
                            if (expiryValue != null) {

                                lytExpiry?.visibility = View.VISIBLE

                                lblExpiry?.setText(
                                        Methods.convertDate(expiryValue, "yyyy-MM-dd", "MM yyyy")
                                )
                                enableDisableMasking(lblExpiry, true)
                            } else {
                                lytExpiry?.visibility = View.GONE

                            }

                            cardNoValue =
                                    EncryptionUtils.getInstance()
                                            .decryptField(cardDataResponse.responsePayload?.encCardNo)
                            if (cardNoValue != null) {
                                lytCardNo?.visibility = View.VISIBLE

                                // The same four-character grouping as in clear mode is applied to
                                // the decrypted number.
                                lblCardNo?.text = cardNoValue?.replace(("(.{4})").toRegex(), "$1 ")?.trim { it <= ' ' }

                                enableDisableMasking(lblCardNo, true)
                            } else {
                                lytCardNo?.visibility = View.GONE
                            }
                        }

                        // A label tapped on its own is the only one revealed; the fetch button
                        // passes null, and then all three labels are pressed and toggled into the
                        // revealed state.
                        lblWgt?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                        lblWgt?.toggleMultiState()
                        if (lblWgt == null) {
                            //card cvv
                            lblCvv?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                            lblCvv?.toggleMultiState()
                            //card expiry
                            lblExpiry?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                            lblExpiry?.toggleMultiState()
                            //card no
                            lblCardNo?.pressed(MultiStateActionType.REVEAL_TEXT.value)
                            lblCardNo?.toggleMultiState()
                        }
                    }


                }
        // The callback's tag is set to the card reference number used for this request.
        callback.tag = CardSummary.getCurrentCard()?.cardReferenceNo
        call.enqueue(callback)
    }

    /**
     * Listener to fetch data from api
     */

    private val cardDataBtnListener = IWidgetTouchListener { fetchCardData(null) }

    /**
     * Sets up a label either as a maskable real value (enable true) or as a masked placeholder
     * that triggers a fetch on tap (enable false).
     */
    private fun enableDisableMasking(b: LabelWidget?, enable: Boolean) {
        if (enable) {
            // The two toggle properties get a pair of the constants defined at the end of the
            // class, picked by the enable flag.
            b?.putPropertyValue(
                    PropertyId.TOGGLE_ACTION_TYPE.propertyId,
                    enableMasking
            )
            b?.putPropertyValue(
                    PropertyId.TOGGLE_CLICK_TYPE.propertyId,
                    enableTouchHold
            )
            b?.isEnabled = true
        } else {
            b?.putPropertyValue(
                    PropertyId.TOGGLE_ACTION_TYPE.propertyId,
                    disableMasking
            )
            b?.putPropertyValue(
                    PropertyId.TOGGLE_CLICK_TYPE.propertyId,
                    enableCLickType
            )
            b?.isEnabled = false
        }

        // This runs after both property writes, so the multi-state widget is set up with the
        // values just stored.
        b?.initMultiStatesWidgetWgt()
        if (enable) {
            b?.setMultiStateWidgetClickListener(null)
        } else {
            // Only a neutral-state click acts; toggle changes are ignored. The check on
            // dataAlreadyFetched stops a second request once any fetch has succeeded, and passing
            // b reveals just that label.
            b?.setMultiStateWidgetClickListener(object : MultiStateWidgetClickListener {
                override fun onToggleState(toggleState: Boolean) {}
                override fun onNeutralStateClick() {
                    if (!dataAlreadyFetched) fetchCardData(b)
                }
            })
        }
    }

    /**
     *fetch card pdf according to card reference no and content type
     */
    private fun fetchVirtualCardPDF(cardReferenceNumber: String?) {
        // The dialog opens before the request, and every response path, including onFailure,
        // closes it.
        showProgressDialog()
        val cardApi = AppManager.getServiceManager().getService(CardApiService::class.java)
        cardApi.downloadCardInfoPdf(cardReferenceNumber)
                .enqueue(object : Callback<ResponseBody> {
                    // A network failure only closes the dialog; no message is shown to the user.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                        hideProgressDialog()
                    }


                    override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            val contentType = response.headers().get(headerContentType)
                            val content = response.headers().get(headerContent)
                            // Content-disposition and content-type must both be non-empty, and the
                            // type must start with application/pdf, so a value such as
                            // "application/pdf; charset=x" is also accepted.
                            if (!content.isNullOrEmpty() && !contentType.isNullOrEmpty() && contentType.startsWith(
                                            headerContentTypePDF
                                    )
                            ) {


                                // BaseMethods.getFileName is given the disposition header and
                                // defFileName as the fallback name.
                                val filename =
                                        BaseMethods.getFileName(content, defFileName)

                                // The file name and the open body stream are handed over through
                                // moduleContainerCallback shared data under "serverFileName" and
                                // "inputStream"; createNewFile is called afterwards, and the
                                // stream is not closed here.
                                moduleContainerCallback.addSharedDataObj("serverFileName", filename)
                                if (response.body() != null) {


                                    hideProgressDialog()
                                    val inputStream =
                                            response.body()!!.source().inputStream()
                                    moduleContainerCallback.addSharedDataObj("inputStream", inputStream)
                                    createNewFile(filename)

                                } else {

                                    hideProgressDialog()
                                    // A successful response with no body shows the same message
                                    // text "11551" that fileNotSavedDialog uses.
                                    CardSummaryHelper().showErrorDialog(
                                            RoomDataBaseUtil.getMessageText("11551"), activity
                                    )
                                }
                            } else {
                                // A reply that is not a PDF has its body closed and the dialog
                                // hidden, with no message shown.
                                response.body()?.close()
                                hideProgressDialog()
                            }
                        } else {
                            hideProgressDialog()
                            // A non-success HTTP status shows the description that
                            // CardSummaryHelper extracts from the error body.
                            CardSummaryHelper().showErrorDialog(
                                    CardSummaryHelper().extractResponseDescription(response.errorBody()), activity
                            )
                        }
                    }

                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate, so it already holds the class's simple name when the
        // base class's onCreate runs.
        vc_id = AccountInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    /**
     * All three separators are shown together, whichever rows the fetch left visible.
     */
    private fun setSeparatorVisibility() {
        cvvSeparator?.visibility = View.VISIBLE
        expirySeparator?.visibility = View.VISIBLE
        cardNoSeparator?.visibility = View.VISIBLE
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows message text "11551", the same message used when the PDF response has no body.
     */
    override fun fileNotSavedDialog() {
        CardSummaryHelper().showErrorDialog(
                RoomDataBaseUtil.getMessageText("11551"),
                activity
        )
    }

    /**
     * The header names are lowercase; they are looked up through Retrofit's response headers by
     * name.
     */
    private val defFileName = "virtualCardDetail.pdf"
    private val headerContent: String = "content-disposition"
    private val headerContentType: String = "content-type"
    private val headerContentTypePDF: String = "application/pdf"
    /**
     * These strings are written to the labels' toggle properties. The two pairs share values:
     * enableMasking equals enableCLickType, and disableMasking equals enableTouchHold.
     */
    private val disableMasking: String = "00200"
    private val enableMasking: String = "00100"
    private val enableCLickType: String = "00100"
    private val enableTouchHold: String = "00200"
    /**
     * The placeholders only supply lengths for the masked labels, since every character is
     * replaced by a bullet: 3 for the CVV, 5 for the expiry and 14 for the card number.
     */
    private val defCVV: String = "123"
    private val defExp: String = "12345"
    private val defCard: String = "12345678910123"
}
