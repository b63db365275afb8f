/*
 * Runs a QR payment screen: a camera scanner reads a merchant QR code, merchant details are
 * fetched, and a form then collects a payment amount and an optional tip before a fee request
 * passes everything to the next step. A decoded code goes through fetchMerchantDetail, which
 * stores the payload and a scanned flag in module shared data and calls jumpTo with this screen's
 * vc_id. setMenuVisibility then reads that data and setMerchantInfo swaps the scanner for the
 * form. The amount callback, tip callback, slider listener, toggle listener and segment selector
 * all recompute the shared tipAmount field and the Continue state. Continue calls fetchQRC2CFee,
 * whose result goes through handleQRReviewScreenData to goNext.
 */
package com.i2c.mcpcc.qrpayment.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.services.qrpayment.QrPaymentService
import com.i2c.mcpcc.qrpayment.model.QrFeeModel
import com.i2c.mcpcc.qrpayment.model.QrMerchantDetailModel
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.QRScannerView
import com.i2c.mcpcc.view.scanner.ScannerErrorListener
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.DialogManager
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.listener.SwitchStateChangeListener
import com.i2c.mobile.base.listener.TextChangeCallback
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.HTMLWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.NumberInputWidget
import com.i2c.mobile.base.widget.SliderProgressWidget
import com.i2c.mobile.base.widget.ToggleBtnWgt

/**
 * Widget fields are filled by initUI, which runs first in onActivityCreated; a widget whose view
 * is missing or of another type stays null, and every later call on it is skipped through the safe
 * calls.
 */
class QrPayment : MCPBaseFragment() {

    private lateinit var llQrPaymentView: LinearLayout
    private var btnContinue: ButtonWidget? = null
    private var btnToggle: ToggleBtnWgt? = null
    private var btnCancel: ButtonWidget? = null
    private var cardNo: LabelWidget? = null
    private var amountInputWidget: DefaultInputWidget? = null
    private var merchantName: LabelWidget? = null
    private var numberInputWidget: NumberInputWidget? = null
    private var lblTipAmount: LabelWidget? = null
    private var sliderProgressWidget: SliderProgressWidget? = null
    private lateinit var llTipContainer: LinearLayout
    private var tipContainer: ContainerWidget? = null
    /**
     * Last computed tip, null until calculateTipAmount first runs with a non-empty amount; it is
     * sent and stored only while the toggle is checked.
     */
    private var tipAmount: Double? = null
    private var merchantNameHtml: HTMLWidget? = null

    //Card Info
    private var selectedCardDao: CardDao? = null
    private var cardVCUtilConfig: CardVCUtil.CardVCUtilConfiguration? = null
    private lateinit var llCardPickerQR: LinearLayout


    /**
     * Its visibility is the switch between scanning and the payment form: startCamera only drives
     * the camera while it is visible, and setMerchantInfo sets it to GONE.
     */
    private var scannerView: QRScannerView? = null


    companion object {

        const val FROMREVIEW_SCREEN = "fromReview"
        const val merchantDetail = "merchantDetailResponse"

        const val card = "cardObj"
        const val feeAmount = "fee"
        const val paymentAmount = "paymentAmount"
        const val tip = "tipAmount"
        /**
         * Shared-data key whose value replaces the $MerchantName$ placeholder in the HTML widget,
         * set in setMerchantInfo before updatePlaceHolderValue.
         */
        const val merchantPlaceholder = "\$MerchantName\$"

        /**
         * These indexes are compared directly with the segment itemId in
         * onSegmentControlSelectorChanged, so segment item 0 means a typed tip and item 1 means a
         * slider percentage.
         */
        private const val indexAmount = 0
        private const val indexPercentage = 1

        /**
         * Only amounts below this reset the form; an amount of exactly 0.0 passes the amount
         * callback.
         */
        const val MIN_VALUE = 0.0

        const val STAKEHOLDER_INFO = "stakeHolderInfo"
        const val SCANNED_COMPLETED = "scannedCompleted"
    }


    /**
     * Any edit to the typed tip recalculates in amount mode; if the tip field is empty,
     * getTipAmount falls back to the slider percentage.
     */
    private val tipAmountNumberWgtCallback = TextChangeCallback {
        calculateTipAmount(indexAmount)
    }

    /**
     * An empty or negative amount clears the form through resetTipContainer; any other value
     * re-enables the toggle and Continue before the tip checks below can turn Continue off again.
     */
    private val amountTextChangeCallback = TextChangeCallback { s ->
        when {
            s.isNullOrEmpty() -> {
                resetTipContainer()
            }
            s.toDouble() < MIN_VALUE -> {
                resetTipContainer()
            }
            else -> {
                btnToggle?.setToggleBtnEnable(true)
                btnContinue?.isEnable = true

                // Both modes are recalculated, the shown one last, so tipAmount holds the value
                // for the mode shown.
                if (tipContainer?.visibility == View.VISIBLE) {
                    calculateTipAmount(indexPercentage)
                    calculateTipAmount(shownTipType())

                    // The payment amount is published as MAX_VALUE ahead of resetMinMaxValues and
                    // validate on the tip input, so this call must stay first.
                    baseModuleCallBack.addWidgetSharedData(PropertyId.MAX_VALUE.propertyId, s)
                    numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, null)
                    numberInputWidget?.resetMinMaxValues()
                    numberInputWidget?.validate()

                    // The mandatory set is rebuilt from the tip container so the tip fields count
                    // in chkButtonWidgetsState.
                    clearMandatoryWidgets()
                    initMandatoryWidgets(llTipContainer)

                    chkButtonWidgetsState()
                }
            }
        }
    }

    /**
     * The label is reset to 0.0 before recalculating; with an amount present getTipAmount
     * overwrites it, and with an empty amount calculateTipAmount does nothing and 0.0 stays shown.
     */
    private var seekbarListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                sliderProgressWidget?.onProgressChanges(progress)

                lblTipAmount?.setAmountText(null, selectedCardDao?.currencySymbol, "0.0")
                calculateTipAmount(indexPercentage)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        }

    /**
     * Does nothing while the amount is empty. Otherwise it stores the tip and enables Continue
     * only for 0 < tip <= amount: with amount 50 and slider 20 the tip is 10.0 and Continue is on,
     * while a typed tip of 60 or 0 turns it off.
     */
    private fun calculateTipAmount(type: Int?) {
        if (!amountInputWidget?.text.isNullOrEmpty()) {
            val amount = amountInputWidget?.text?.toDouble()

            if (amount != null) {
                tipAmount = getTipAmount(type, amount)

                btnContinue?.isEnable = tipAmount!! <= amount && tipAmount!! > 0
            }
        }
    }

    /**
     * The visible tip input decides the mode: number input shown means a typed amount, otherwise
     * the slider percentage.
     */
    private fun shownTipType(): Int =
        if (numberInputWidget?.visibility == View.VISIBLE) indexAmount else indexPercentage

    /**
     * Continue only requests the fee; navigation happens in the fee callbacks.
     */
    var mBtnContinueClickListener = IWidgetTouchListener {
        fetchQRC2CFee()
    }

    var mBtnCancelClickListener = IWidgetTouchListener { onBackPressed() }

    /**
     * Shows or hides the tip container and, while the toggle is visible, sets its label from
     * message text that depends on the state. Turning it on with an amount present publishes
     * MAX_VALUE and recalculates in the shown mode, then rebuilds the mandatory set from the tip
     * container. Turning it off restores the default mandatory set.
     */
    private var mBtnToggleStateChangeListener = SwitchStateChangeListener { state ->
        tipContainer?.visibility = if (state) View.VISIBLE else View.GONE

        if (btnToggle?.visibility == View.VISIBLE) {
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.ADD_TIP.value,
                if (state) RoomDataBaseUtil.getMessageText(
                    "10199"
                ) else RoomDataBaseUtil.getMessageText("10291")
            )
        }

        if (state) {
            if (!amountInputWidget?.text.isNullOrEmpty()) {
                numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, null)
                baseModuleCallBack.addWidgetSharedData(
                    PropertyId.MAX_VALUE.propertyId,
                    amountInputWidget?.text
                )
                numberInputWidget?.resetMinMaxValues()

                calculateTipAmount(shownTipType())
            }

            clearMandatoryWidgets()
            initMandatoryWidgets(llTipContainer)

            chkButtonWidgetsState()
        } else {
            initMandatoryWidgets()
        }

        // Runs 300 ms later, after chkButtonWidgetsState above, so this result overrides it: with
        // the tip container visible and a typed tip present, Continue is on only for a numeric tip
        // above zero with an amount entered.
        Handler(Looper.getMainLooper()).postDelayed({

            if (tipContainer?.visibility == View.VISIBLE) {
                if (!numberInputWidget?.text.isNullOrEmpty()) {
                    val tipAmount = numberInputWidget?.text
                    btnContinue?.let {
                        btnContinue?.isEnable =
                            BaseMethods.isDouble(tipAmount) && tipAmount!!.toDouble() > 0 && !amountInputWidget?.text.isNullOrEmpty()
                    }
                }
            }
        }, 300)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate and is also the target passed to jumpTo after a
        // successful scan.
        vc_id = QrPayment::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initUI must come first because the steps after it use llCardPickerQR and the widgets.
        // initCardPickerView runs before setUI so selectedCardDao is set when setUI reads its
        // currency symbol.
        initUI()
        initListeners()
        initCardPickerView()
        setUI()

        hideActionBar()
    }

    override fun onResume() {
        super.onResume()
        // The camera follows the fragment lifecycle: it resumes here and pauses in onPause, but
        // only while the scanner is visible.
        startCamera(true)
    }

    override fun onPause() {
        super.onPause()
        startCamera(false)
    }

    /**
     * When the scanner is hidden, the argument is ignored; the action bar is shown and the
     * background views are hidden instead.
     */
    private fun startCamera(startCam: Boolean) {
        // Start or stop the camera only while the scanner view is visible
        if (scannerView?.visibility == View.VISIBLE) {
            hideActionBar()
            if (startCam) {
                scannerView?.resumeScanning()
            } else {
                scannerView?.pauseScanning()
            }
        } else {
            showActionBar()
            moduleContainerCallback.showHideBGViews(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(
            R.layout.fragment_qr_payment, container,
            false
        )
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        closeModule()
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // Only request code 0 is passed on to the scanner; any other permission result closes the
        // whole module.
        when (requestCode) {
            0 -> {
                scannerView?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }

            else -> {
                closeModule()
            }
        }
    }

    fun closeModule() {
        clearBackStackInclusive(null)
    }

    /**
     * In amount mode with typed text, returns the typed value as is, without rounding and without
     * touching the label. Otherwise it takes the slider percentage of the amount, or 0.0 if either
     * is missing. For example, 45.5 at 15% gives 6.825, which is then rounded to the currency
     * precision (two places for a two-decimal currency) and shown in the label. A null type takes
     * the percentage path.
     */
    private fun getTipAmount(type: Int?, amount: Double?): Double {
        if (type == indexAmount && !numberInputWidget?.text.isNullOrEmpty()) {
            return numberInputWidget?.text!!.toDouble()
        }

        val percentage = sliderProgressWidget?.currentProgress

        var tipAmount = if (amount != null && percentage != null) amount * (percentage / 100.0) else 0.0


        val precision =
            BaseMethods.getCurrencyPrecision(selectedCardDao?.currencyCode)
        tipAmount = Methods.roundAmount(
            tipAmount,
            precision.toInt()
        )
        lblTipAmount?.setAmountText(null, selectedCardDao?.currencySymbol, tipAmount.toString())

        return tipAmount
    }

    private fun fetchQRC2CFee() {
        // Nothing happens without a card and an amount. The tip is sent only while the toggle is
        // checked. An error still moves on to the next step without a fee. A success with no
        // payload only hides the progress dialog.
        if (selectedCardDao != null && !amountInputWidget?.text.isNullOrEmpty()) {


            val call = AppManager.getServiceManager()
                .getService(QrPaymentService::class.java)
                .getQrFee(
                    selectedCardDao?.cardReferenceNo,
                    amountInputWidget?.text,
                    if (btnToggle?.isChecked() == true) tipAmount?.toString() else null
                )

            showProgressDialog()
            call.enqueue(object : RetrofitCallback<ServerResponse<QrFeeModel>>(activity) {
                override fun onSuccess(responseObject: ServerResponse<QrFeeModel>?) {
                    hideProgressDialog()

                    if (responseObject?.responsePayload != null) {
                        handleQRReviewScreenData(responseObject.responsePayload)
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()

                    handleQRReviewScreenData(null)
                }
            })
        }
    }

    /**
     * Writes the fee (when present), card, payment amount (0.0 when empty) and tip into module
     * data, then calls goNext. The tip is removed when the toggle is off, so a tip stored by an
     * earlier attempt does not carry over.
     */
    private fun handleQRReviewScreenData(responsePayload: QrFeeModel?) {
        if (responsePayload != null) {
            moduleContainerCallback.addData(feeAmount, responsePayload.fee.toString())
        }

        if (selectedCardDao != null) {
            moduleContainerCallback.addSharedDataObj(card, selectedCardDao)
        }

        if (!amountInputWidget?.text.isNullOrEmpty()) {
            moduleContainerCallback.addData(paymentAmount, amountInputWidget?.text)
        } else {
            moduleContainerCallback.addData(paymentAmount, "0.0")
        }

        if (tipAmount != null && btnToggle?.isChecked() == true) {
            moduleContainerCallback.addData(tip, tipAmount.toString())
        } else {
            moduleContainerCallback.removeData(tip)
        }

        moduleContainerCallback.goNext()
    }

    /**
     * Without a session card no card view is loaded. With one, the click listener set here
     * replaces the one initListeners set earlier, so a tap opens the card picker.
     */
    private fun initCardPickerView() {
        if (AppSession.getInstance().selectedCard != null) {
            selectedCardDao = AppSession.getInstance().selectedCard
        }

        if (selectedCardDao != null) {
            cardVCUtilConfig = CardVCUtil.CardVCUtilConfiguration()
            cardVCUtilConfig?.cardContainerView = llCardPickerQR
            cardVCUtilConfig?.baseFragment = this
            cardVCUtilConfig?.cardData = selectedCardDao
            cardVCUtilConfig?.setShowPickerArrowInInfoView(true)

            CardVCUtil.loadCardView(cardVCUtilConfig)

            llCardPickerQR.setOnClickListener {
                openCardPicker(selectedCardDao, null, "showAllCards", "")
            }

            numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, null)
        }
    }

    private fun initListeners() {
        // This listener is later replaced in initCardPickerView when a session card exists.
        llCardPickerQR.setOnClickListener(this)

        btnContinue?.setTouchListener(mBtnContinueClickListener)
        btnCancel?.setTouchListener(mBtnCancelClickListener)
        btnToggle?.setStateChangeListener(mBtnToggleStateChangeListener)

        sliderProgressWidget?.seekBar?.setOnSeekBarChangeListener(seekbarListener)

    }

    /**
     * Each widget is found by id and unwrapped from its BaseWidgetView. The text callbacks are
     * attached here, before the form can be edited.
     */
    private fun initUI() {
        llCardPickerQR = contentView.findViewById(R.id.QrPaymentbg)
        scannerView = contentView.findViewById(R.id.qrScannerView)
        llQrPaymentView = contentView.findViewById(R.id.llQrPaymentView)
        llTipContainer = contentView.findViewById(R.id.llTipContainer)

        tipContainer =
            (contentView.findViewById<View>(R.id.tipContainer) as? BaseWidgetView)?.widgetView as? ContainerWidget
        btnContinue =
            (contentView.findViewById<View>(R.id.btnContinueQR) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnToggle =
            (contentView.findViewById<View>(R.id.btnToggleQR) as? BaseWidgetView)?.widgetView as? ToggleBtnWgt
        btnCancel =
            (contentView.findViewById<View>(R.id.btnCancelQR) as? BaseWidgetView)?.widgetView as? ButtonWidget
        amountInputWidget =
            (contentView.findViewById<View>(R.id.amntInptWgt) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        numberInputWidget =
            (contentView.findViewById<View>(R.id.inputWgtQR) as? BaseWidgetView)?.widgetView as? NumberInputWidget

        amountInputWidget?.setCallback(amountTextChangeCallback)
        numberInputWidget?.setCallback(tipAmountNumberWgtCallback)

        merchantName =
            (contentView.findViewById<View>(R.id.merchantName) as? BaseWidgetView)?.widgetView as? LabelWidget
        cardNo =
            (contentView.findViewById<View>(com.i2c.mobile.R.id.cardNo) as? BaseWidgetView)?.widgetView as? LabelWidget
        sliderProgressWidget =
            (contentView.findViewById<View>(R.id.sliderWgtQR) as? BaseWidgetView)?.widgetView as? SliderProgressWidget
        lblTipAmount =
            (contentView.findViewById<View>(R.id.tipAmount) as? BaseWidgetView)?.widgetView as? LabelWidget

        merchantNameHtml =
            (contentView.findViewById<View>(R.id.htmlQr) as? BaseWidgetView)?.widgetView as? HTMLWidget
    }

    /**
     * itemId is used directly as the tip mode. showTipType runs first so the visibility that
     * shownTipType reads matches the new mode, and the mandatory set is rebuilt for it.
     */
    override fun onSegmentControlSelectorChanged(widgetId: String, itemId: Int) {
        super.onSegmentControlSelectorChanged(widgetId, itemId)

        showTipType(itemId)
        clearMandatoryWidgets()
        initMandatoryWidgets(llTipContainer)

        chkButtonWidgetsState()

        if (!amountInputWidget?.text.isNullOrEmpty()) {
            // The tip follows the selected mode. indexAmount uses the typed tip when present.
            // Otherwise it falls back to the slider percentage.
            calculateTipAmount(itemId)

            numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, null)
            baseModuleCallBack.addWidgetSharedData(
                PropertyId.MAX_VALUE.propertyId,
                amountInputWidget?.text
            )
            numberInputWidget?.resetMinMaxValues()
        }
    }

    /**
     * The amount is cleared only when it has text. After that, calculateTipAmount finds it empty
     * and does nothing, so tipAmount keeps its last value, while the toggle is unchecked and
     * disabled and Continue is off.
     */
    private fun resetTipContainer() {
        if (!amountInputWidget?.text.isNullOrEmpty()) {
            amountInputWidget?.clear()
        }

        btnToggle?.setState(false)
        btnToggle?.setToggleBtnEnable(false)
        calculateTipAmount(indexPercentage)

        lblTipAmount?.setAmountText(null, selectedCardDao?.currencySymbol, "0.0")

        btnContinue?.isEnable = false
    }

    private fun setUI() {
        // The tip parts start hidden; setMerchantInfo and the toggle decide later what is shown.
        tipContainer?.visibility = View.GONE
        sliderProgressWidget?.visibility = View.GONE
        lblTipAmount?.visibility = View.GONE
        numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, null)

        val config = QRScannerView.ScannerConfig()
        config.context = activity
        config.fragment = this
        // Any scanner error closes the whole module rather than returning to the scan.
        config.errorListener = ScannerErrorListener {
            closeModule()
        }

        scannerView?.setScannerView(config)
        scannerView?.start()

        // Scanning pauses on the first decoded code so no further codes are read while the
        // merchant request runs.
        config.decodeCallback = QRCodeReaderView.OnQRCodeReadListener { qrCode, points ->


            // Pause Scanning then call API
            scannerView?.pauseScanning()

            fetchMerchantDetail(qrCode)


        }
    }

    /**
     * Empty text is ignored. On failure an error dialog is shown and scanning resumes when it is
     * dismissed. On success the payload and a scanned flag go into shared data and jumpTo
     * re-enters this screen, where setMenuVisibility shows the form.
     */
    private fun fetchMerchantDetail(string: String?) {
        if (string.isNullOrEmpty()) {
            return
        }


        val callRoute = AppManager.getServiceManager()
            .getService(QrPaymentService::class.java)
            .getMerchantDetail(string)

        showProgressDialog()
        callRoute.enqueue(object :
            RetrofitCallback<ServerResponse<QrMerchantDetailModel>>(activity) {
            override fun showFailureError(responseCode: ResponseCodes) {
                hideProgressDialog()
                // Pause Scanning
                scannerView?.pauseScanning()

                DialogManager.genericErrorDialog(
                    activity,
                    responseCode,
                    responseCode.description
                ) {
                    scannerView?.resumeScanning()

                }
            }

            override fun onSuccess(responseObject: ServerResponse<QrMerchantDetailModel>?) {
                hideProgressDialog()

                if (responseObject?.responsePayload != null) {
                    moduleContainerCallback.addSharedDataObj(
                        STAKEHOLDER_INFO, responseObject.responsePayload
                    )

                    moduleContainerCallback.addSharedDataObj(SCANNED_COMPLETED, true)

                    moduleContainerCallback.jumpTo(vc_id)

                }
            }


        })

    }

    /**
     * Acts only when the screen becomes visible with the scanned flag set. The flag is cleared
     * only when merchant info is present, so each scan's info is applied once.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Show the merchant details once scanning has completed

        if (menuVisible) {
            if (moduleContainerCallback.getSharedObjData(SCANNED_COMPLETED) == true) {
                showActionBar()
                moduleContainerCallback.showHideBGViews(false)

                if (moduleContainerCallback.getSharedObjData(STAKEHOLDER_INFO) != null) {
                    moduleContainerCallback.addSharedDataObj(SCANNED_COMPLETED, false)

                    val stakeHolderInfo =
                        moduleContainerCallback.getSharedObjData(STAKEHOLDER_INFO) as? QrMerchantDetailModel
                    setMerchantInfo(stakeHolderInfo)

                }
            }
        }
    }

    /**
     * The form is shown and the scanner hidden before the null checks, so an empty payload still
     * leaves the form visible, without merchant data.
     */
    private fun setMerchantInfo(response: QrMerchantDetailModel?) {
        llQrPaymentView.visibility = View.VISIBLE
        scannerView?.visibility = View.GONE
        showActionBar()
        moduleContainerCallback.showHideBGViews(false)


        if (response == null) {
            return
        }

        val merchantInfo = response.stakeholderInfo ?: return

        moduleContainerCallback.addSharedDataObj(merchantDetail, merchantInfo)
        if (!merchantInfo.stakeHolderName.isNullOrEmpty()) {
            // The merchant name is shared under two keys, one reapplied to the label and one
            // filling the HTML placeholder below.
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.MERCHANT_NAME.value,
                merchantInfo.stakeHolderName
            )
            merchantName?.reApplyProperties()

            baseModuleCallBack.addWidgetSharedData(merchantPlaceholder, merchantInfo.stakeHolderName)
            merchantNameHtml?.updatePlaceHolderValue()
        }

        baseModuleCallBack.addWidgetSharedData(
            WidgetSource.currency_symbol.value,
            selectedCardDao?.currencySymbol
        )

        // Card text is the masked number, a space and the currency code: "****1234" with "USD"
        // gives "****1234 USD". A missing masked number leaves only " USD".
        baseModuleCallBack.addWidgetSharedData(
            WidgetSource.CARD_NO.value,
            (merchantInfo.maskedCardNo ?: "") + " " + merchantInfo.currencyCode
        )
        cardNo?.reApplyProperties()

        // When tips are not allowed, the toggle and the HTML text are hidden, so the tip container
        // cannot be shown.
        if (!merchantInfo.isTipAmountAllowed) {
            btnToggle?.visibility = View.GONE
            merchantNameHtml?.visibility = View.GONE
        } else {
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.ADD_TIP.value,
                RoomDataBaseUtil.getMessageText(
                    "10291"
                )
            )

            btnToggle?.visibility = View.VISIBLE
            merchantNameHtml?.visibility = View.VISIBLE
        }

        // Called without a container, so the tip fields are left out of the mandatory set until
        // the toggle adds them.
        initMandatoryWidgets()
    }

    /**
     * Amount mode shows only the number input and re-checks Continue when a typed tip exists.
     * Percentage mode shows the slider and its label instead.
     */
    private fun showTipType(index: Int?) {
        if (index == indexAmount) {
            numberInputWidget?.visibility = View.VISIBLE
            sliderProgressWidget?.visibility = View.GONE
            lblTipAmount?.visibility = View.GONE

            if (!numberInputWidget?.text.isNullOrEmpty()) {
                val tipAmount = numberInputWidget?.text

                numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, "")
                btnContinue?.let {
                    btnContinue?.isEnable =
                        !tipAmount.isNullOrEmpty() && BaseMethods.isDouble(tipAmount) && tipAmount.toDouble() > 0 && !amountInputWidget?.text.isNullOrEmpty()
                }
            }
        } else {
            sliderProgressWidget?.visibility = View.VISIBLE
            lblTipAmount?.visibility = View.VISIBLE
            numberInputWidget?.visibility = View.GONE
        }
    }

    /**
     * A null card is ignored. A new card updates the card view, the cached currency symbol and the
     * tip input currency, then resetTipContainer clears the amount and tip so they must be entered
     * again for that card.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        if (cardDao != null) {
            selectedCardDao = cardDao
            cardVCUtilConfig?.cardData = cardDao
            CardVCUtil.loadCardView(cardVCUtilConfig)

            CacheManager.getInstance().addWidgetData(
                "currency_symbol",
                selectedCardDao?.currencySymbol
            )

            numberInputWidget?.setCurrencySign(selectedCardDao?.currencySymbol, null)

            resetTipContainer()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
