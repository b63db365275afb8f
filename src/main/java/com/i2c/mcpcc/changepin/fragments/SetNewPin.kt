/*
 * Collects a new card PIN twice and submits it to the change-PIN service. When the page becomes
 * visible, setMenuVisibility clears both inputs, loads the selected card from the container's
 * shared data and sizes the inputs to that card's PIN length. onActivityCreated must have looked
 * up the views first for any of that to take effect. A touch on the change button runs setNewPin,
 * which checks the sequenced-PIN rule and that both entries match, then sends the PIN with the
 * card reference and the old PIN kept in the container data. Success moves on to ChangePinSuccess;
 * failure clears the fields.
 */
package com.i2c.mcpcc.changepin.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.service.api.ChangePinService
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.listener.SIWidgetListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SeparatedInputWidget

class SetNewPin : MCPBaseFragment() {
    private var edtNewPin: SeparatedInputWidget? = null
    private var edtConfirmNewPin: SeparatedInputWidget? = null
    private var btnChangePin: ButtonWidget? = null
    private var btnCancel: ButtonWidget? = null
    private var cardReferenceNo: String? = null
    private var card: CardDao? = null
    private lateinit var cardBg: LinearLayout
    private var iwInfoBox: BaseWidgetView? = null
    /**
     * Attached to the new-PIN field only when the card blocks sequenced PINs. Both callbacks act
     * only when the widget reports index 3, and they test a 4-character entry with
     * Methods.isSequencedPin.
     */
    private val newPinSIWidgetListener: SIWidgetListener = object : SIWidgetListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?, i: Int): Boolean {
            if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) && i == 3) {
                // A sequenced 4-character PIN hides the keyboard and drops focus instead of moving
                // on, so the user does not reach the confirmation field with it. Any other entry
                // moves focus to the confirmation field. Returning true marks the action as
                // consumed.
                if (edtNewPin?.text != null && edtNewPin?.text?.length == 4 && Methods.isSequencedPin(
                        edtNewPin?.text
                    )
                ) {
                    BaseMethods.hideKeyboard(activity)
                    edtNewPin?.clearFocus()
                } else {
                    edtConfirmNewPin?.requestFocus()
                }
                return true
            }
            return false
        }

        override fun onFocusChangeListener(view: View, b: Boolean, i: Int) {
            // b is false when focus leaves the field, so the error appears as the user moves away.
            if (i == 3 && !b) {
                if (edtNewPin?.text != null && edtNewPin?.text?.length == 4 && Methods.isSequencedPin(
                        edtNewPin?.text
                    )
                ) {
                    edtNewPin?.showError(
                        BaseMethods.getMessages(
                            context,
                            "11636"
                        )
                    )
                }
            }
        }
    }
    private lateinit var scrollView: ScrollView
    private val mBtnChangePinTouchListener = IWidgetTouchListener {
        setNewPin()
    }
    private val mBtnCancelTouchListener = IWidgetTouchListener {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = SetNewPin::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_set_new_pin, container, false)
        return contentView
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(activity, SetNewPin::class.java.simpleName)
            // Clearing first means a revisit never shows the PIN typed last time; setSelectedCard
            // then reapplies the card's PIN length.
            clearData()
            setSelectedCard()
            // This can run before the views have been looked up
            if (this::scrollView.isInitialized) {
                scrollView.scrollTo(0,0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun clearData(){
        edtConfirmNewPin?.clear()
        edtNewPin?.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views are looked up before listeners are set, since setListeners only reaches the
        // buttons that initializeViews has found.
        initializeViews()
        setListeners()
    }

    override fun onLeftButtonClicked(): Boolean {
        // The left button goes back to the CurrentPin page, and returning true reports the click
        // as handled here.
        moduleContainerCallback.jumpTo(CurrentPin::class.java.simpleName)
        return true
    }

    private fun initializeViews() {
        // Each input and button is the inner widget of a BaseWidgetView. A missing view or a
        // different widget type leaves the field null, and later calls through ?. then do nothing.
        edtNewPin =
            (contentView.findViewById<View>(R.id.edtNewPin) as? BaseWidgetView)?.widgetView as? SeparatedInputWidget
        edtConfirmNewPin =
            (contentView.findViewById<View>(R.id.edtConfirmNewPin) as? BaseWidgetView)?.widgetView as? SeparatedInputWidget
        iwInfoBox =
            contentView.findViewById(R.id.iwInfoBox)

        btnChangePin =
            (contentView.findViewById<View>(R.id.btnChangePin) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnCancel =
            (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget

        cardBg = contentView.findViewById<View>(R.id.cardBg) as LinearLayout

        scrollView = contentView.findViewById<View>(com.i2c.mobile.R.id.scrollView) as ScrollView
    }

    private fun setListeners() {
        btnChangePin?.setTouchListener(mBtnChangePinTouchListener)
        btnCancel?.setTouchListener(mBtnCancelTouchListener)
    }

    private fun setNewPin() {
        val map = getParametersValues()
        // The block applies only when the card is loaded and its blockSequencedPins flag equals Y
        // ignoring case. So y also enables it, and a missing card or empty flag leaves it off.
        var isBlockSequencePinsEnabled  = false
        if(card != null && !BaseMethods.isNullOrEmptyString(card?.blockSequencedPins))
        isBlockSequencePinsEnabled =  "Y".equals(card?.blockSequencedPins , true)

        if(Methods.isSequencedPin(edtNewPin?.text) && isBlockSequencePinsEnabled){
                edtNewPin?.showError(
                    BaseMethods.getMessages(
                        activity,
                        "11636"
                    )
                )
            }
        else {
            // Entries are compared only once the sequenced check passes. A mismatch marks both
            // fields, shows the looked-up message on the confirmation field and sends no request.
            if (edtNewPin?.text == edtConfirmNewPin?.text) {

                // The map from getParametersValues gets the card reference and the old PIN that
                // the container data holds. Each is added only when non-empty.
                if (!BaseMethods.isNullOrEmptyString(cardReferenceNo)) {
                    map["cardReferenceNo"] = cardReferenceNo!!
                }

                if (!BaseMethods.isNullOrEmptyString(moduleContainerCallback.getData("oldPin"))) {
                    map["oldPin"] = moduleContainerCallback.getData("oldPin")
                }
                AppManager.getServiceManager()
                    .getService(ChangePinService::class.java)
                    .changePin(map)
                    .apply {
                        // The progress dialog opens before the call is queued, and each callback
                        // hides it.
                        showProgressDialog()
                    }
                    .enqueue(object :
                        RetrofitCallback<ServerResponse<BaseModel>>(
                            activity
                        ) {
                        override fun onSuccess(contactUsSubjectResponse: ServerResponse<BaseModel>?) {
                            hideProgressDialog()
                            moduleContainerCallback.jumpTo(ChangePinSuccess::class.java.simpleName)
                        }

                        override fun onError(responseCode: ResponseCodes) {
                            super.onError(responseCode)
                            hideProgressDialog()
                            // A failed change empties both fields so the user re-enters the PIN;
                            // the super call runs first.
                            clearData()
                        }

                    })
            } else {
                edtNewPin?.showError("")
                edtConfirmNewPin?.showError(
                    BaseMethods.getMessages(
                        activity,
                        "11398"
                    )
                )
            }
        }
    }

    private fun setSelectedCard() {
        // A non-empty reference in the container data replaces the stored one. Otherwise the
        // previous value is kept, so the last selected card stays in use.
        if(!BaseMethods.isNullOrEmptyString(moduleContainerCallback.getData("cardReferenceNo"))){
            cardReferenceNo = moduleContainerCallback.getData("cardReferenceNo")
        }
        if(!BaseMethods.isNullOrEmptyString(cardReferenceNo)) {
            card = Methods.getCardByReferenceNo(cardReferenceNo)
            setCardData()
        }
        setInfoWidgetVisibility()
        // setPinLength clears each field again whenever the card has a PIN length.
        setPinLength(edtNewPin)
        setPinLength(edtConfirmNewPin)
    }

    private fun setCardData() {
        // Without the isInitialized check this would throw if the page became visible before
        // initializeViews ran. The card view is rebuilt from scratch each time.
        if (card != null && this::cardBg.isInitialized) {
            cardBg.removeAllViews()
            CardVCUtil.drawWidget(
                cardBg,
                R.layout.vc_widget_card_picker,
                CardVCUtil.getCardViewData(card),
                this,
                "CardPickerView"
            )
        }
    }

    private fun setInfoWidgetVisibility() {
        // Shows the info box and adds the sequenced-PIN listener for the same Y flag test that
        // setNewPin uses.
        if (card?.blockSequencedPins !=null && card?.blockSequencedPins?.length!! > 0 && "Y".equals(card?.blockSequencedPins,true)) {
            iwInfoBox?.visibility = View.VISIBLE
            edtNewPin?.setSiWidgetListener(newPinSIWidgetListener)
        }else{
            iwInfoBox?.visibility = View.GONE
        }
    }

    private fun setPinLength(separatedInputWidget: SeparatedInputWidget?){
        // A null card or PIN length counts as 0 and leaves the field as laid out. For a PIN length
        // of 6, the pattern becomes #_{6} and both max and min length become 6. reApplyProperties
        // makes these settings take effect.
        if(card?.pinLength ?: 0 > 0 && separatedInputWidget != null){
            separatedInputWidget.clear()
            separatedInputWidget.setServer_Pattern("#_{"+card?.pinLength+"}")
            separatedInputWidget.setServer_MaxLength(card?.pinLength.toString())
            separatedInputWidget.setServer_MinLength(card?.pinLength.toString())
            separatedInputWidget.reApplyProperties()
        }
    }

}
