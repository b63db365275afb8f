/*
 * Verifies a gift card before its balance or activity screen is shown. When the card loads, the
 * fragment finds its widgets, fetches the verification settings and uses them to configure the
 * card-number input, the captcha and any dynamic verification fields. Confirm builds request
 * parameters from those fields and asks for the balance. A successful reply stores the response
 * and the request for sharing, then routes by `allowCardActivity`. `allowCardActivity` and
 * `verFieldType` are set by the details reply and read later, so confirm depends on the details
 * call having succeeded.
 */
package com.i2c.mcpcc.giftcard.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.i2c.mcpcc.giftcard.models.GiftCardBalanceResponse
import com.i2c.mcpcc.giftcard.models.GiftCardVerificationResponse
import com.i2c.mcpcc.services.giftcard.GiftCardApi
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.enums.KeyboardType
import com.i2c.mobile.base.listener.CaptchaWidgetCallback
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.CaptchaWidget
import com.i2c.mobile.base.widget.CardInputWidget

import java.util.concurrent.ConcurrentHashMap

/**
 * Also serves as the captcha listener and as the callback for the dialogs it opens.
 */
class GiftCardVerification : DynamicVerificationFragment(),
    CaptchaWidgetCallback, DialogCallback {


    private var btnConfirm: ButtonWidget? = null
    private var btnCancel: ButtonWidget? = null
    private var cardInputView: CardInputWidget? = null
    private var captchaView: CaptchaWidget? = null
    /**
     * Set from the details reply: "0" shows the error dialog, "1" jumps to the balance screen and
     * "2" jumps to the activity screen. It stays null until a reply with a payload arrives.
     */
    private var allowCardActivity: String? = null
    /**
     * Set from the details reply. It decides both the input format and the request key that the
     * typed card text is sent under.
     */
    private var verFieldType: String? = null


    override fun onDestroyView() {
        super.onDestroyView();

    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Runs only when this page becomes visible with the shared flag "true" (case-insensitive).
        // Resetting the flag to "false" keeps the refresh to one pass per return.
        if (menuVisible && "true".equals(
                moduleContainerCallback.getData("FROM_ACTIVITY_BALANCE"),
                true
            )
        ) {
            fetchGiftCardDetails()
            clearParametersValues(contentView as ViewGroup)
            cardInputView?.clear()
            moduleContainerCallback.addData("FROM_ACTIVITY_BALANCE", "false")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = GiftCardVerification::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        contentView = inflater.inflate(R.layout.fragments_giftcard_verification, container, false)
        return contentView
    }

    override fun getVCID() = GiftCardVerification::class.java.simpleName

    /**
     * Views are looked up before the fetch so the reply can configure them. Listeners are attached
     * after the fetch is started.
     */
    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        initViews()
        fetchGiftCardDetails()
        initListeners()
    }

    private fun fetchGiftCardDetails() {
        showProgressDialog()
        AppManager.getServiceManager().getService(GiftCardApi::class.java).getGiftCardDetails()
            .enqueue(object :
                RetrofitCallback<ServerResponse<GiftCardVerificationResponse>>(activity) {
                override fun onSuccess(response: ServerResponse<GiftCardVerificationResponse>?) {
                    hideProgressDialog()
                    // With a null payload only the progress dialog is hidden. Input, captcha and
                    // fields keep their state.
                    if (response?.responsePayload != null) {
                        allowCardActivity = response.responsePayload?.allowCardActivity
                        verFieldType = response.responsePayload?.verFields
                        // The template turns a null `verFields` into "null", which matches no
                        // branch, so the input stays unconfigured.
                        handleCardInputWgt("${response.responsePayload?.verFields}")
                        loadCaptcha()
                        val enableSecurityVerification =
                            response.responsePayload?.enableSecurityVerification
                        // "Y" hides the captcha and draws the dynamic fields, but only when
                        // `procOpts` is non-empty. "N" shows the captcha. Any other value leaves
                        // visibility as it was.
                        if ("Y".equals(enableSecurityVerification, true)) {
                            if (response.responsePayload?.procOpts != null && response.responsePayload?.procOpts?.isNotEmpty() == true) {
                                drawVerificationFields(response.responsePayload!!.procOpts)
                            }
                            captchaView?.visibility = View.GONE
                        } else if ("N".equals(
                                response.responsePayload?.enableSecurityVerification,
                                true
                            )
                        ) {
                            captchaView?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }
            })


    }

    /**
     * "0" allows 21 characters with a text keyboard, a 21-star mask and font size 14. "1" allows
     * 15 characters with a 15-star mask and size 18. "2" allows 16 characters with a 16-star mask
     * and size 16. Only "0" and "1" show the info icon and cache a title and description.
     */
    private fun handleCardInputWgt(verType: String) {
        if ("0".equals(verType, true)) {
            setCardInputProperties(
                "12330",
                "21",
                KeyboardType.Text.key.toString(),
                "**** **** **** **** **** *",
                "14"
            )
            cardInputView?.showInfoIcon()
            CacheManager.getInstance()
                .addWidgetData("card_info_title", BaseMethods.getMessages(activity, "12533"))
            CacheManager.getInstance()
                .addWidgetData("card_info_desc", BaseMethods.getMessages(activity, "12534"))

        } else if ("1".equals(verType, true)) {
            setCardInputProperties("12329", "15", null, "**** **** **** ***", "18")
            cardInputView?.showInfoIcon()
            CacheManager.getInstance()
                .addWidgetData("card_info_title", BaseMethods.getMessages(activity, "12532"))
            CacheManager.getInstance()
                .addWidgetData("card_info_desc", BaseMethods.getMessages(activity, "12531"))

        } else if ("2".equals(verType, true)) {
            setCardInputProperties("10084", "16", null, "**** **** **** ****", "16")
        }
    }

    /**
     * Uses `parametersValues` when it has entries. Otherwise it passes a new empty map, so
     * `getRequestParams` always has a map to write into.
     */
    private var mBtnConfirmClickListener: IWidgetTouchListener = IWidgetTouchListener { tag ->
        val reqMap: MutableMap<String, String> = parametersValues
        if (reqMap.isNotEmpty()) {
            fetchGiftCardBalance(getRequestParams(reqMap))
        } else {
            val reqMap: MutableMap<String, String> = ConcurrentHashMap()
            fetchGiftCardBalance(getRequestParams(reqMap))
        }
    }

    var mBtnCancelClickListener: IWidgetTouchListener =
        IWidgetTouchListener { tag -> onBackPressed() }

    /**
     * Fills and returns the map it was given. The card text is added only when `verFieldType` is
     * set and the text is non-empty. For example, type "1" with text entered adds
     * `appReqBean.cardReferenceNo`. A type other than "0" to "2" adds nothing.
     */
    private fun getRequestParams(reqMap: MutableMap<String, String>): MutableMap<String, String> {
        if (verFieldType != null && !cardInputView?.text.isNullOrEmpty()) {
            when (verFieldType) {
                "0" -> {
                    cardInputView?.text?.let { reqMap?.put("appReqBean.memberId", it.toString()) }
                }

                "1" -> {
                    cardInputView?.text?.let {
                        reqMap?.put(
                            "appReqBean.cardReferenceNo",
                            it.toString()
                        )
                    }
                }

                "2" -> {
                    cardInputView?.text?.let { reqMap?.put("appReqBean.cardNo", it.toString()) }
                }
            }
        }
        // Captcha entries are sent only when the captcha is visible and both the selection and the
        // encrypted id are non-empty.
        if (captchaView != null && captchaView?.visibility == View.VISIBLE) {
            val selectedIds = captchaView?.selectedIds
            val encCaptchaId = captchaView?.encCaptchaId
            if (!(selectedIds.isNullOrEmpty()) && !(encCaptchaId.isNullOrEmpty())) {
                reqMap?.put(
                    "userCaptchaItems",
                    selectedIds.toString()
                )
                reqMap?.put("encCaptchaVerId", encCaptchaId.toString())
            }
        }
        return reqMap
    }

    private fun fetchGiftCardBalance(requestParams: MutableMap<String, String>) {
        showProgressDialog()
        AppManager.getServiceManager().getService(GiftCardApi::class.java)
            .getGiftCardBalance(requestParams).enqueue(object :
                RetrofitCallback<ServerResponse<GiftCardBalanceResponse>>(activity) {
                // Both shared objects are stored before navigation. If the payload is null,
                // nothing is stored and no screen change happens.
                override fun onSuccess(response: ServerResponse<GiftCardBalanceResponse>?) {
                    hideProgressDialog()
                    if (response?.responsePayload != null) {
                        moduleContainerCallback.addSharedDataObj(
                            "GIFT_RESPONSE", response!!.responsePayload
                        )
                        moduleContainerCallback.addSharedDataObj("GIFT_REQUEST", requestParams)
                        goToVC(allowCardActivity)
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                // On failure it shows the error dialog, wipes all entered values, and resets and
                // reloads the captcha under the same key, so the user starts again.
                override fun showFailureError(responseCode: ResponseCodes) {
                    showErrorDialog()
                    clearParametersValues(contentView as ViewGroup)
                    cardInputView?.clear()

                    hideProgressDialog()
                    Methods.resetCaptcha(captchaView, "m_GiftCardDetail")
                    loadCaptcha()
                }
            })
    }

    /**
     * Null or any value other than "0" to "2" does nothing after a successful balance call.
     */
    private fun goToVC(allowCardActivity: String?) {
        if ("0".equals(allowCardActivity, true)) {
            showErrorDialog()
        } else if ("1".equals(allowCardActivity, true)) {
            moduleContainerCallback.jumpTo("GiftCardBalance")
        } else if ("2".equals(allowCardActivity, true)) {
            moduleContainerCallback.jumpTo("GiftCardActivity")
        }
    }

    override fun getViewResId(): Int = R.id.llProcOpt

    /**
     * Each widget is taken from its `BaseWidgetView` wrapper. The `as?` casts give null when a
     * view is missing or of another type, and every later use goes through `?.`, so a missing
     * widget is just skipped.
     */
    private fun initViews() {
        cardInputView =
            (contentView.findViewById<View>(R.id.bg_view) as? BaseWidgetView)?.widgetView as? CardInputWidget
        captchaView =
            (contentView.findViewById<View>(R.id.captchaView) as? BaseWidgetView)?.widgetView as? CaptchaWidget
        btnConfirm =
            (contentView.findViewById<View>(R.id.btnConfirm) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnCancel =
            (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget
    }

    private fun initListeners() {
        btnConfirm?.setTouchListener(mBtnConfirmClickListener)
        btnCancel?.setTouchListener(mBtnCancelClickListener)
    }

    private fun loadCaptcha() {
        // The listener is set before loading, so `onCaptchaLoaded` receives the result.
        captchaView?.setCaptchaWidgetListener(this)
        captchaView?.loadCaptchaDetails("m_GiftCardDetail")
    }

    /**
     * Ignores `captchaLoaded` and reads the value cached under the captcha key instead. An empty
     * value returns at once. A numeric non-zero value hides the captcha and marks it not visible,
     * so `getRequestParams` then leaves out the captcha fields. Zero or non-numeric values change
     * nothing.
     */
    override fun onCaptchaLoaded(captchaLoaded: Boolean) {
        if (BaseMethods.isNullOrEmptyString(
                CacheManager.getInstance().getEncryptData("m_GiftCardDetail")
            )
        ) return
        else if (Methods.isNumeric(CacheManager.getInstance().getEncryptData("m_GiftCardDetail"))) {
            val div = CacheManager.getInstance().getEncryptData("m_GiftCardDetail").toInt()
            if (div != 0) {
                captchaView?.visibility = View.GONE
                captchaView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
            }
        }

    }

    override fun onTextChange(tag: String?) {}

    /**
     * Returns true after navigating back.
     */
    override fun onLeftButtonClicked(): Boolean {
        onBackPressed()
        return true
    }

    override fun onButtonClick(tag: String?, dialogVCId: String?) {
        dismissDialog()
    }

    /**
     * Writes every property before `overrideFontSizes` and `applyProperties`, so the widget
     * applies them together. The same length goes to the max, min and card-length properties. A
     * null keyboard type is not written, so the widget keeps its existing one.
     */
    private fun setCardInputProperties(
        infoMsgId: String,
        length: String,
        keyboardType: String?,
        txtFormat: String,
        fontSize: String
    ) {
        cardInputView?.putPropertyValue(
            PropertyId.FIELD_INFO_MSG.propertyId,
            BaseMethods.getMessages(activity, infoMsgId)
        )
        cardInputView?.putPropertyValue(PropertyId.HINT_COLOR.propertyId, "#FFFFFF")
        cardInputView?.putPropertyValue(PropertyId.MAX_LENGTH.propertyId, length)
        cardInputView?.putPropertyValue(PropertyId.CARD_LENGTHS.propertyId, length)
        cardInputView?.putPropertyValue(PropertyId.MIN_LENGTH.propertyId, length)
        if (keyboardType != null) {
            cardInputView?.putPropertyValue(
                PropertyId.KEYBOARD_TYPE.propertyId,
                keyboardType
            )
        }
        cardInputView?.putPropertyValue(
            PropertyId.TEXT_FORMAT.propertyId,
            txtFormat
        )
        cardInputView?.putPropertyValue(PropertyId.FONT_SIZE.propertyId, fontSize)
        cardInputView?.putPropertyValue(PropertyId.LBL_FONT_SIZE.propertyId, fontSize)
        cardInputView?.overrideFontSizes(true)
        cardInputView?.applyProperties()
    }
    /**
     * Opens the information dialog with this fragment as callback. Its button then just dismisses
     * it through `onButtonClick`.
     */
    override fun onUtilityBtnClicked(tag: String?, widgetTypeId: String?) {
        moduleContainerCallback.showDialogVC(
            "GiftCardInformationDialogue", this
        )
    }

    private fun showErrorDialog() {
       val dialog = GenericErrorDialog(
            activity,
            BaseMethods.getMessages(activity, "12521")
        )
        // A transparent window background lets only the dialog's own layout show.
        if (dialog?.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The dialog is shown only while the activity exists and is not finishing.
        if (activity != null && !activity!!.isFinishing) dialog.show()
    }

}
