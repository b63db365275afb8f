/*
 * Lets the user reset a card PIN through a server-driven verification form from
 * DynamicVerificationFragment. When the screen becomes visible with the fetch flag set to "true",
 * it reads the card reference left by CurrentPin, resolves the card, refreshes the card view and
 * sends the forgot PIN verification request. A response stores the card reference and a null old
 * PIN and jumps to SetNewPin. The flag is set back to "false" before the request, so later
 * visibility changes do not repeat it until CurrentPin sets it again.
 */
package com.i2c.mcpcc.changepin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.changepin.model.ForgotPinRequest
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.verification.model.FormConfigurations
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * This screen allows the customer to recover the pin for any card based on the select form until
 * they got the success/next step
 */
class ForgotPin : DynamicVerificationFragment() {

    private lateinit var cardPickerLyt: LinearLayout
    private var card: CardDao? = null
    /**
     * Action name passed to sendApiRequest for the forgot PIN verification.
     */
    private val frgtPinAction = "forgotPinVerification.action"
    private var cardReferenceNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = ForgotPin::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_forgot_pin, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeViews()
    }

    private fun initializeViews() {
        cardPickerLyt = contentView.findViewById(R.id.cardBg)
        val tvTopLabel = (contentView.findViewById<View>(R.id.tvTopLabel) as? BaseWidgetView)?.widgetView as? LabelWidget?
        val tvConfirmBtn = (contentView.findViewById<View>(R.id.btnContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget

        // The form label and button texts come from the widgets in this layout and are handed to
        // the base class through configurations.
        val config = FormConfigurations()
        config.labelText = tvTopLabel?.text
        config.buttonText = tvConfirmBtn?.text
        configurations = config

        card = AppSession.getInstance().selectedCard
        // The base class currentCard is kept equal to the card shown on screen here and again in
        // setSelectedCard.
        currentCard = card

        CardVCUtil.loadCardView(card, cardPickerLyt, R.layout.card_info_balance_view, this, "CardInfoBalanceView")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(getActivity(), ForgotPin::class.java.simpleName)
            val fetchCard = moduleContainerCallback.getData(CurrentPin.FETCH_DATA)
            // Case-insensitive match, so "TRUE" also triggers; the flag is reset before
            // setSelectedCard runs.
            if (!fetchCard.isNullOrEmpty() && "true".equals(moduleContainerCallback.getData(CurrentPin.FETCH_DATA), true)) {
                moduleContainerCallback.addData(CurrentPin.FETCH_DATA, "false")
                setSelectedCard()
            }
        }
    }

    private fun setSelectedCard() {
        // Without a stored card reference nothing happens; if no card matches the reference, the
        // view is not updated and no request is sent.
        if (!moduleContainerCallback.getData("cardReferenceNo").isNullOrEmpty()) {
            cardReferenceNo = moduleContainerCallback.getData("cardReferenceNo")
            card = Methods.getCardByReferenceNo(cardReferenceNo)
            if (null != card) {
                CardVCUtil.updateCardView(cardPickerLyt, CardVCUtil.getCardViewData(card))
                val forgotPinRequest = ForgotPinRequest()
                forgotPinRequest.cardReferenceNo = card?.cardReferenceNo
                currentCard = card
                sendApiRequest(frgtPinAction, forgotPinRequest, object : ApiCallback<Any>(Any::class.java) {
                    override fun onResponse(response: Any?, serverResponse: ServerResponse<HashMap<String, Any>>) {
                        moduleContainerCallback.addData("cardReferenceNo", cardReferenceNo)
                        // Null under OLD_PIN tells SetNewPin there is no verified current PIN on
                        // this path.
                        moduleContainerCallback.addData(CurrentPin.OLD_PIN, null)
                        moduleContainerCallback.jumpTo(SetNewPin::class.java.simpleName)
                    }
                })
            }
        }
    }

    override fun getViewResId(): Int {
        // Returns the id of the container view inside fragment_forgot_pin rather than a layout
        // resource.
        return R.id.llForgotPinDynamicContainer
    }

    override fun btnCancel() {
        // Cancel jumps forward to CurrentPin through the module container instead of popping the
        // back stack.
        moduleContainerCallback.jumpTo(CurrentPin::class.java.simpleName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
