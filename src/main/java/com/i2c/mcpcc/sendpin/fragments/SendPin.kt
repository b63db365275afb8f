/*
 * Shows the session's selected card in a picker layout and sends a PIN request for whichever card
 * is loaded or picked. onActivityCreated first runs initialize, which copies the label and button
 * texts into FormConfigurations, records the current card and loads the card view, and then
 * attaches the picker click listener. Both onCardLoad and onCardSelected lead to onCardChange,
 * which refreshes the card view, posts SEND_PIN_ACTION with that card's reference number and calls
 * goNext once a response arrives. currentCardDao is the shared state: the click handler passes it
 * to the picker, and onCardChange overwrites it.
 */
package com.i2c.mcpcc.sendpin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.verification.model.FormConfigurations
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.sendpin.model.SendPinRequest
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * SendPin
 *
 *
 * Verification screen that sends the PIN of the selected card.
 */
class SendPin : DynamicVerificationFragment() {

    private var cardPickerLyt: LinearLayout? = null
    /**
     * Card whose reference number is sent. It starts as the session's selected card and is
     * replaced on every card change.
     */
    private var currentCardDao: CardDao? = null
    override fun getViewResId(): Int {
        return R.id.sendPinDynamicContainer
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.send_pin_fragment, container, false)
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        vc_id = SendPin::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        // Must follow initialize, which assigns cardPickerLyt; if run earlier, the safe call would
        // attach no listener.
        setupClickListeners()
    }

    private fun initialize() {
        val configurations = FormConfigurations()
        cardPickerLyt = contentView.findViewById(R.id.cardBg)
        currentCardDao = AppSession.getInstance().getSelectedCard()
        // The BaseWidgetView cast throws if the view is missing; a widget of another type only
        // leaves the text null.
        val topLabel = (contentView.findViewById<View>(R.id.topLabel) as BaseWidgetView).widgetView as? LabelWidget
        val btnLabel = (contentView.findViewById<View>(R.id.btnLabel) as BaseWidgetView).widgetView as? ButtonWidget
        configurations.setButtonText(btnLabel?.getText())
        configurations.setLabelText(topLabel?.getText())
        setConfigurations(configurations)

        setCurrentCard(currentCardDao)

        CardVCUtil.loadCardView(currentCardDao, cardPickerLyt, R.layout.vc_widget_card_picker, this, "CardPickerView")
    }

    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        onCardChange(card)
    }

    override fun onCardSelected(cardDao: CardDao) {
        super.onCardSelected(cardDao)
        onCardChange(cardDao)
    }

    /**
     * Both the initial card load and a later selection go through here, so every card shown
     * sets up one PIN request (its verification form) for that card.
     */
    private fun onCardChange(item: CardDao?) {
        // The field is updated before the request is built because the request reads it; a null
        // card sends a null reference number.
        this.currentCardDao = item
        setCurrentCard(item)
        val result = CardVCUtil.getCardViewData(item)
        CardVCUtil.updateCardView(cardPickerLyt, result)
        val request = SendPinRequest()
        request.cardReferenceNo = this.currentCardDao?.cardReferenceNo
        sendApiRequest(SEND_PIN_ACTION, request, object: ApiCallback<Any?>(Any::class.java) {
            override fun onResponse(responseModel: Any?, serverResponse: ServerResponse<HashMap<String, Any>>) {
                // Any response that reaches onResponse advances the module; no error handling is
                // overridden here.
                moduleContainerCallback.goNext()
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                context,
                SendPin::class.java.simpleName
            )
        }
    }

    /**
     * Opens the card picker when the card layout is clicked.
     */
    private fun setupClickListeners() {
        cardPickerLyt?.setOnClickListener {
            openCardPicker(currentCardDao, null, "showAllCards", "")
        }
    }

    companion object {
        const val SEND_PIN_ACTION = "sendCardPin.action"
    }
}
