/*
 * Shows the session's current card in a card-picker area, lets the user pick another card, and
 * sends the "resetCardPin.action" request each time a card is loaded or selected. Both onCardLoad
 * and onCardSelected call onCardChanged, which updates the local card and the base class's
 * currentCard, redraws the picker and sends the request. A response to that request moves the user
 * on to UnlockPinSuccess. The views are looked up in onActivityCreated, after onCreateView has
 * stored the inflated layout in contentView.
 */
package com.i2c.mcpcc.unlockpin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.verification.model.FormConfigurations
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.unlockpin.model.UnlockPinRequest
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

import java.util.HashMap

class UnlockPin : DynamicVerificationFragment() {

    private var card: CardDao? = null
    private lateinit var cardPickerLyt: LinearLayout
    private lateinit var scrollView: ScrollView
    /**
     * Endpoint name passed to sendApiRequest on every card change.
     */
    private val unlockPinAction = "resetCardPin.action"

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it already holds "UnlockPin" while the base
        // class is being created.
        vc_id = this.javaClass.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is kept in the base class's contentView field, which initializeViews reads
        // later.
        contentView = inflater.inflate(R.layout.fragment_unlock_pin, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initializeViews()
        // This must come after initializeViews, because setListeners uses the lateinit
        // cardPickerLyt and would throw if that field were not yet assigned.
        setListeners()
    }

    private fun initializeViews() {
        cardPickerLyt = contentView.findViewById(R.id.cardBg)
        scrollView = contentView.findViewById<View>(com.i2c.mobile.R.id.scrollView) as ScrollView

        // If the view is missing or is not a BaseWidgetView, the safe cast gives null and the
        // plain cast to LabelWidget throws.
        val labelWidget = (contentView.findViewById<View>(R.id.tvTopLabel) as? BaseWidgetView)?.widgetView as LabelWidget
        val buttonWidget = (contentView.findViewById<View>(R.id.btnContinue) as? BaseWidgetView)?.widgetView as ButtonWidget
        val formConfigurations = FormConfigurations()
        formConfigurations.labelText = labelWidget.text
        formConfigurations.buttonText = buttonWidget.text
        // Passes the label and button text shown on screen to the base verification fragment.
        this.configurations = formConfigurations

        //init the card here
        card = AppSession.getInstance().currentCard
        // The base class's currentCard is kept equal to the local card field.
        currentCard = card
        CardVCUtil.loadCardView(card, cardPickerLyt, R.layout.vc_widget_card_picker, this, "CardPickerView")
        // Focus moves to the left button only when a container callback is attached.
        moduleContainerCallback?.let { BaseMethods.setViewFocus(it.leftButton) }
    }

    private fun onCardChanged(card: CardDao?) {
        this.card = card
        // The picker is redrawn before the request is sent, so it shows the new card whatever the
        // response is.
        CardVCUtil.updateCardView(cardPickerLyt, CardVCUtil.getCardViewData(card))

        val cardStopRequest = UnlockPinRequest()
        // A null card gives a request with a null cardReferenceNo.
        cardStopRequest.cardReferenceNo = this.card?.cardReferenceNo
        currentCard = this.card

        // Every card load and every card selection sets up the unlock request (its verification
        // form); only a successful response moves on to UnlockPinSuccess.
        sendApiRequest(unlockPinAction, cardStopRequest, object : DynamicVerificationFragment.ApiCallback<Any>(Any::class.java) {
            override fun onResponse(response: Any?, responseObject: ServerResponse<HashMap<String, Any>>) {
                // The next screen is looked up by its simple class name, "UnlockPinSuccess".
                moduleContainerCallback.jumpTo(UnlockPinSuccess::class.java.simpleName)
            }
        })
    }

    private fun setListeners() {
        cardPickerLyt.setOnClickListener {
            // Opens the picker with the card currently shown and the "showAllCards" option.
            openCardPicker(card, null, "showAllCards", "")
        }
    }

    override fun onCardSelected(card: CardDao?) {
        super.onCardSelected(card)
        onCardChanged(card)
    }

    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        onCardChanged(card)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // The parent navigation is updated with "UnlockPin" each time this fragment becomes
            // visible.
            moduleContainerCallback.updateParentNavigation(activity, this.javaClass.simpleName)
            // the view may not have been created yet
            if (this::scrollView.isInitialized) {
                // Returns the view to the top each time it becomes visible.
                scrollView.scrollTo(0, 0)
            }
        }
    }

    override fun getViewResId(): Int {
        // Container id returned to the base class for its dynamic views.
        return R.id.llUnlockPinDynamicContainer
    }
}
