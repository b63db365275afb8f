/*
 * Asks for the current PIN of the selected card, checks it with the server through
 * ChangePinService, and on success passes the card reference and the entered PIN to SetNewPin
 * through moduleContainerCallback. Card picker callbacks replace the working card and reshape the
 * PIN input to that card's PIN length. Forgot PIN stores the card reference plus a fetch flag and
 * jumps to ForgotPin, which reads both when it becomes visible. initializeViews must run before
 * setListeners because cardBg is lateinit and is only assigned there.
 */
package com.i2c.mcpcc.changepin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.service.api.ChangePinService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SeparatedInputWidget

/**
 * This screen allows the customer to provide current card's pin first and then to provide/create new pin.
 */
class CurrentPin : MCPBaseFragment() {
    private var edtCurrentPin: SeparatedInputWidget? = null
    private var btnForgotPin: ButtonWidget? = null
    private var btnContinue: ButtonWidget? = null
    private var btnCancel: ButtonWidget? = null
    /**
     * Assigned in initializeViews; reading it earlier, including from onCardChanged, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cardBg: LinearLayout
    private lateinit var scrollView: ScrollView
    /**
     * Starts as the session's selected card and is replaced whenever the picker loads or selects
     * another card.
     */
    private var card: CardDao? = null

    //On card picker view
    override fun onCardLoad(card: CardDao?) {
        // Loading and selecting a card both go through onCardChanged, so the view and PIN length
        // follow either event.
        super.onCardLoad(card)
        onCardChanged(card)
    }

    override fun onCardSelected(card: CardDao?) {
        super.onCardSelected(card)
        onCardChanged(card)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = CurrentPin::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_current_pin, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeViews()
        setListeners()
    }

    private fun initializeViews() {
        // Safe casts leave a field null when its view is missing or holds another widget type, and
        // every later use is null-guarded.
        edtCurrentPin = (contentView.findViewById<View>(R.id.edtCurrentPin) as? BaseWidgetView)?.widgetView as? SeparatedInputWidget
        btnForgotPin = (contentView.findViewById<View>(R.id.btnForgotPin) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnContinue = (contentView.findViewById<View>(R.id.btnContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnCancel = (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget

        cardBg = contentView.findViewById(R.id.cardBg)
        scrollView = contentView.findViewById(com.i2c.mobile.R.id.scrollView)

        card = AppSession.getInstance().selectedCard
        // Renders the working card into cardBg with the card picker layout.
        CardVCUtil.loadCardView(card, cardBg, R.layout.vc_widget_card_picker, this, "CardPickerView")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(getActivity(), CurrentPin::class.java.simpleName)
            // On every return to this screen the PIN field is emptied and the scroll reset to the
            // top.
            clearData()
            // setMenuVisibility can run before onActivityCreated has assigned scrollView, so the
            // lateinit is checked first.
            if (this::scrollView.isInitialized) {
                scrollView.scrollTo(0, 0)
            }
        }

    }

    private fun clearData() {
        edtCurrentPin?.clear()
    }

    private fun onCardChanged(card: CardDao?) {
        this.card = card
        CardVCUtil.updateCardView(cardBg, CardVCUtil.getCardViewData(card))
        setPinLength()
    }

    private fun setListeners() {
        btnForgotPin?.setTouchListener(mBtnForgotPinTouchListener)
        btnContinue?.setTouchListener(mBtnContinueTouchListener)
        btnCancel?.setTouchListener(mBtnCancelTouchListener)
        cardBg.setOnClickListener(mBtnCardClickListener)
    }

    private val mBtnForgotPinTouchListener = IWidgetTouchListener {
        moduleContainerCallback.addData("cardReferenceNo", card?.cardReferenceNo)
        // A "true" flag tells ForgotPin to resolve the card and send its request when shown;
        // ForgotPin sets it back to "false" once consumed.
        moduleContainerCallback.addData(FETCH_DATA, "true")
        moduleContainerCallback.jumpTo(ForgotPin::class.java.simpleName)
    }
    private val mBtnContinueTouchListener = IWidgetTouchListener { verifyCurrentPin() }
    private val mBtnCancelTouchListener = IWidgetTouchListener { onBackPressed() }
    private val mBtnCardClickListener =
        View.OnClickListener { openCardPicker(card, null, "showAllCards", "") }

    /**
     * Only a non-null card with a positive pinLength changes the input; for pinLength 4 the
     * pattern becomes "#_{4}" with min and max length "4", so exactly four characters are
     * accepted. Otherwise the widget keeps its current settings.
     */
    private fun setPinLength() {
        if (card != null)
            if (card!!.pinLength > 0) {
                if (edtCurrentPin != null) {
                    edtCurrentPin!!.clear()
                    edtCurrentPin!!.setServer_Pattern("#_{" + card!!.pinLength + "}")
                    edtCurrentPin!!.setServer_MaxLength("" + card!!.pinLength)
                    edtCurrentPin!!.setServer_MinLength("" + card!!.pinLength)
                    // Needed so the changed pattern and length limits take effect on the widget.
                    edtCurrentPin!!.reApplyProperties()
                }
            }
    }

    private fun verifyCurrentPin() {
        val params = parametersValues
        // An empty map means there is nothing to send, so no request is made and no progress
        // dialog appears.
        if (params.isEmpty())
            return

        // The card reference is added only when non-empty, so a null card sends the parameters
        // without it.
        if (!card?.cardReferenceNo.isNullOrEmpty()) {
            params["cardReferenceNo"] = card?.cardReferenceNo
        }

        val call = AppManager.getServiceManager().getService(ChangePinService::class.java).verifyCurrentPin(params)
        // The dialog is hidden in both onError and onSuccess.
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<BaseModel>>(activity) {

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                // A failed check empties the field so the user re-enters the PIN.
                clearData()
            }

            override fun onSuccess(response: ServerResponse<BaseModel>) {
                hideProgressDialog()
                moduleContainerCallback.addData("cardReferenceNo", card?.cardReferenceNo)
                // SetNewPin receives the entered PIN under OLD_PIN; the forgot PIN path stores
                // null under the same key.
                moduleContainerCallback.addData(OLD_PIN, edtCurrentPin?.text)
                moduleContainerCallback.jumpTo(SetNewPin::class.java.simpleName)

            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Keys shared with ForgotPin through moduleContainerCallback data.
         */
        const val FETCH_DATA = "fetchData"
        const val OLD_PIN = "oldPin"
    }
}
