/*
 * Screen that asks the server to reveal the selected card's PIN and hands the result to the next
 * screen. After the activity is created it loads the selected card into a card picker view. Each
 * card load or selection sends a reveal request whose response flows into onSuccessVerification.
 * That method decodes the PIN, writes it, the card, the display time and any audio into the
 * container's shared data, then calls goNext. When the screen becomes visible it may load a
 * captcha and resend the request if the shared "sendApiRequestOnBack" flag is true.
 */
package com.i2c.mcpcc.revealpin.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.verification.model.FormConfigurations
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.revealpin.model.RevealPinRequest
import com.i2c.mcpcc.revealpin.model.RevealPinResponse
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.DialogManager
import com.i2c.mobile.base.listener.CaptchaWidgetCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.Base64
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.CaptchaWidget
import com.i2c.mobile.base.widget.LabelWidget
import java.util.HashMap

class RevealPin : DynamicVerificationFragment(), CaptchaWidgetCallback {
    companion object {
        const val REVEAL_PIN_ACTION = "revealCardPin.action"
        const val REVEAL_PIN_CAPTCHA_TAG = "mblCaptcha"
        const val TASK_ID = "m_RevealPin"
        /**
         * This key and the next three are written to the container's shared data by
         * onSuccessVerification just before goNext.
         */
        const val REVEAL_PIN_SELECTED_CARD = "revealPinSelectedCard"
        const val REVEAL_PIN_LABEL = "revealPinLabel"
        const val REVEAL_PIN_DISPLAY_TIME = "revealPinTimerDisplayTime"
        const val AUDIO_FILE = "revealPinAudioFile"
        /**
         * Read in setMenuVisibility, where a true value sends a new reveal request and then resets
         * the flag to false.
         */
        const val SEND_API_REQUEST_ON_BACK_PRESS = "sendApiRequestOnBack"
    }
    private lateinit var cardPkrPrntLyt: LinearLayout
    private lateinit var dynamicContainer: LinearLayout
    /**
     * Set in initialize and on every card change; if it is null, the reveal request carries no
     * card reference and a successful response ends in the INV dialog.
     */
    private var currCard: CardDao? = null
    /**
     * Assigned only when the dynamic form holds a view tagged REVEAL_PIN_CAPTCHA_TAG, and later
     * hidden by onCaptchaLoaded.
     */
    private var captchaWidget: BaseWidgetView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the id is already set while the base class runs its
        // onCreate.
        vc_id = RevealPin::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in contentView because initialize later looks up its views there.
        contentView = inflater.inflate(R.layout.reveal_pin_fragment, container, false)
        return contentView
    }

    override fun getViewResId(): Int = R.id.revealPinDynamicContainer

    private fun initialize() {
        cardPkrPrntLyt = contentView.findViewById(R.id.cardBg)
        dynamicContainer = contentView.findViewById(R.id.revealPinDynamicContainer)
        val formConfig = FormConfigurations()
        // The layout must contain both label widgets, because a missing view turns into null and
        // the plain cast to LabelWidget or ButtonWidget then throws.
        val label = ((contentView.findViewById<View>(R.id.topLabel) as? BaseWidgetView)?.widgetView as LabelWidget).text
        val btnlabel = ((contentView.findViewById<View>(R.id.btnLabel) as? BaseWidgetView)?.widgetView as ButtonWidget).text
        formConfig.setLabelText(label)
        formConfig.setButtonText(btnlabel)
        configurations = formConfig
        currCard = AppSession.getInstance().getSelectedCard()
        CardVCUtil.loadCardView(currCard, cardPkrPrntLyt, R.layout.vc_widget_card_picker, this, "CardPickerView")
    }

    /**
     * Every card load or selection sets up a new reveal request (its verification form).
     */
    private fun onCardChanged(card: CardDao?) {
        currCard = card
        setCurrentCard(card)
        val cardMap = CardVCUtil.getCardViewData(currCard)
        CardVCUtil.updateCardView(cardPkrPrntLyt, cardMap)

        // audioRequired is true when touch exploration is on, so the server can include PIN audio
        // for screen reader users.
        val accManager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val revealRequest = RevealPinRequest()
        revealRequest.cardReferenceNo = currCard?.cardReferenceNo
        revealRequest.audioRequired = accManager.isTouchExplorationEnabled
        // The request goes out right away on every card change, and its response goes straight to
        // onSuccessVerification.
        sendApiRequest(REVEAL_PIN_ACTION, revealRequest, object : ApiCallback<RevealPinResponse>(RevealPinResponse::class.java) {
            override fun onResponse(response: RevealPinResponse?, serverResponse: ServerResponse<HashMap<String, Any>>?) {
                onSuccessVerification(response)
            }
        })
    }

    private fun setupClickListeners() {
        // The picker's choice comes back through onCardSelected.
        cardPkrPrntLyt.setOnClickListener { openCardPicker(currCard, null, "showAllCards", "") }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setupClickListeners()
    }

    /**
     * Both overrides call super first and then route to onCardChanged, so loading and picking a
     * card take the same path.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        onCardChanged(cardDao)
    }

    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        onCardChanged(card)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, RevealPin::class.java.simpleName)
            // The progress dialog shown here stays up until the captcha calls back in
            // onCaptchaLoaded.
            if (dynamicFormLayout?.findViewWithTag<BaseWidgetView>(REVEAL_PIN_CAPTCHA_TAG) != null) {
                showProgressDialog()
                captchaWidget = dynamicFormLayout.findViewWithTag(REVEAL_PIN_CAPTCHA_TAG)
                (captchaWidget?.widgetView as? CaptchaWidget)?.setCaptchaWidgetListener(this)
                (captchaWidget?.widgetView as? CaptchaWidget)?.loadCaptchaDetails(TASK_ID)
            }

            if (moduleContainerCallback.getSharedObjData(SEND_API_REQUEST_ON_BACK_PRESS) != null) {
                // The shared value must be a Boolean here, or this cast throws.
                val sendApi = moduleContainerCallback.getSharedObjData(SEND_API_REQUEST_ON_BACK_PRESS) as Boolean
                if (sendApi) {
                    val accManager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                    val revealRequest = RevealPinRequest()
                    revealRequest.cardReferenceNo = currCard?.cardReferenceNo
                    revealRequest.audioRequired = accManager.isTouchExplorationEnabled
                    sendApiRequest(REVEAL_PIN_ACTION, revealRequest, object : ApiCallback<RevealPinResponse>(RevealPinResponse::class.java) {
                        override fun onResponse(response: RevealPinResponse?, serverResponse: ServerResponse<HashMap<String, Any>>?) {
                            onSuccessVerification(response)
                        }
                    })
                    // Resetting the flag means one set flag sends only one extra request.
                    moduleContainerCallback.addSharedDataObj(SEND_API_REQUEST_ON_BACK_PRESS, false)
                }
            }
        }
    }

    override fun onCaptchaLoaded(isLoaded: Boolean) {
        hideProgressDialog()

        // Moves focus to the left button and announces it, so accessibility focus lands on it once
        // loading ends.
        moduleContainerCallback?.leftButton?.let {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
            it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
        // A cached value for TASK_ID that is numeric and nonzero hides the captcha; for example
        // "3" hides it, while "0", "abc" or an empty value keeps it shown.
        if (!CacheManager.getInstance().getEncryptData(TASK_ID).isNullOrEmpty()
                && Methods.isNumeric(CacheManager.getInstance().getEncryptData(TASK_ID))
                && CacheManager.getInstance().getEncryptData(TASK_ID).toInt() != 0) {
            captchaWidget?.widgetView?.apply {
                visibility = View.GONE
                // The property is set as well as the visibility, so the widget is also marked
                // invisible through its IS_VISIBLE property.
                putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
            }
        }
    }

    private fun onSuccessVerification(responseObj: RevealPinResponse?) {
        // Entered form values are cleared on every response, even one that carries no PIN.
        clearParametersValues(dynamicContainer)
        // If the response has neither an encrypted nor a plain PIN, nothing happens and the screen
        // stays put.
        if (responseObj?.encPin != null || responseObj?.pin != null) {
            var pin: String? = null
            if (!responseObj?.encPin.isNullOrEmpty()) {
                pin = EncryptionUtils.getInstance().decryptField(responseObj?.encPin)
            }
            // Fall back to the Base64-encoded PIN when no encrypted PIN could be used
            if (pin.isNullOrEmpty()) {
                // Used when encPin is absent or decrypts to nothing; the decoded bytes become a
                // String in the platform default charset.
                val bytes = Base64.decode(responseObj?.pin)
                pin = String(bytes)
            }
            val timerDisplayTime = responseObj?.pinDispTimeSecconds
            // A missing or empty display time becomes "0", so of the three checks below only the
            // PIN and the card can still fail.
            val dispTime = if (timerDisplayTime.isNullOrEmpty()) "0" else timerDisplayTime
            val selectedCard = currCard
            if (pin.isNullOrEmpty() || selectedCard == null || dispTime.isNullOrEmpty()) {
                DialogManager.showDialog(this.context, ResponseCodes.INV)
                return
            }
            moduleContainerCallback.addSharedDataObj(REVEAL_PIN_SELECTED_CARD, selectedCard)
            moduleContainerCallback.addSharedDataObj(REVEAL_PIN_LABEL, pin)
            moduleContainerCallback.addSharedDataObj(REVEAL_PIN_DISPLAY_TIME, dispTime)
            // When audio is present it is stored and the left button option of the
            // RevealPinSuccess screen is set to "0".
            responseObj?.pinAudio?.let {
                moduleContainerCallback.addSharedDataObj(AUDIO_FILE, it)
                moduleContainerCallback.updateChildVCProperty(RevealPinSuccess::class.java.simpleName, "upr_lft_btn_opts", "0")
            }
            // Runs only after every shared value is written, so the next screen finds them in
            // place.
            moduleContainerCallback.goNext()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
