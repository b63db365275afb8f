/*
 * Drives a RecyclerView list of cards in which each row can be expanded into a small payment form,
 * filled in, saved as a MakePaymentRequestInfo and later removed. onBindViewHolder fills the
 * balance labels and then calls setupListener. Its tap handler either expands the row and writes
 * the row's currency into CacheManager, or, once a payment is saved, slides the row aside to show
 * deleteBtn. The save handler reads the form through getParametersValues, checks the chosen
 * balance, builds the request and passes it to CardSelectionCallback, and deleteFromList undoes
 * that state. Only one row stays expanded at a time, tracked by prvPos and viewHolderPrev, and
 * only one row stays slid out, tracked by previousContainer.
 */
package com.i2c.mcpcc.additionalcardpayment.adapters

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.additionalcardpayment.request.MakePaymentRequestInfo
import com.i2c.mcpcc.creditpayment.model.AchAccountsList
import com.i2c.mcpcc.cardpayment.callbacks.CardSelectionCallback
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.AbstractInputWidget
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import org.apache.commons.lang3.math.NumberUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Rows map one to one onto cardSelectionList. The adapter changes each CardDao's isExpanded and
 * isDisableSwipe flags as rows are tapped, saved and deleted. achAccountsList is only checked for
 * emptiness when a holder is built, and isRemoveNewBankOpts decides whether payFrom keeps its
 * buttons.
 */
class CardSelectionAdapter(
    private val context: Context,
    private val cardSelectionList: List<CardDao>?,
    private val achAccountsList: List<AchAccountsList>?,
    private val isRemoveNewBankOpts: Boolean,
    parentFragment: BaseFragment,
    private val callback: CardSelectionCallback
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * PAYMENT_AMOUNT, PAYMENT_DATE and PAYMENT_OPT are the placeholder keys under which
         * getParametersValues returns the values that the save handler reads.
         */
        private const val PAYMENT_AMOUNT = "paymentAmount"
        private const val PAYMENT_DATE = "paymentDate"
        private const val PAYMENT_OPT = "paymentOpt"
        /**
         * Milliseconds for both slide animations, in showActionLayout and hideActionLayout.
         */
        private const val animationDuration = 300
        /**
         * Passed to BaseMethods.widthAdjustment, and the result is added to the delete button
         * width to get how far a row slides.
         */
        private const val RIGHT_MARGIN = "60"
        /**
         * Text used whenever a balance on creditCardStatementVo is null.
         */
        private const val DEFAULT_AMOUNT = "0.0"
        /**
         * Top spacing given only to the first row, converted through BaseMethods.widthAdjustment
         * in onBindViewHolder.
         */
        private const val TOP_MARGIN = "20"
        /**
         * The backslash makes the regex match a literal star rather than treat it as a quantifier.
         */
        private const val STAR_REGEX = "\\*"
        /**
         * Keys of paymentAmountSelector, compared ignoring case: C pays outStandingLedgerBalance,
         * S pays statementBalance and F takes the amount typed into paymentAmount.
         */
        private const val CURRENT_BALANCE = "C"
        private const val LAST_STATEMENT_BALANCE = "S"
        private const val OTHER_AMOUNT = "F"
    }

    /**
     * Holder of the row most recently expanded. onDataSelected reads it, and because the field is
     * lateinit, a row must have been expanded before that call.
     */
    private lateinit var expandedViewHolder: CardSelectionViewHolder
    /**
     * prvPos and viewHolderPrev remember the last unsaved row tapped, so that tapping another row
     * collapses it.
     */
    private var prvPos: Int = 0
    private var viewHolderPrev: CardSelectionViewHolder? = null

    /**
     * Row currently slid out to show its delete button, or null when none is.
     */
    private var previousContainer: BaseWidgetView? = null
    /**
     * Widget property map taken from the parent fragment and handed to every
     * CardSelectionViewHolder through BaseRecycleViewHolder.
     */
    private val appWidgetsProperties: MutableMap<String, MutableMap<String, String>> =
        parentFragment.appWidgetsProperties
    private val layoutInflater = LayoutInflater.from(context)
    private val parent: BaseFragment = parentFragment

    /**
     * check state of enabled button triggered by mandatory widgets
     */
    private fun buttonWgtCheckMandatoryFields(viewHolder: CardSelectionViewHolder): Boolean {
        // Checks only visible input widgets in vCwidgets and returns false at the first one that
        // still blocks saving. An empty list, or a list with no blocking widget, gives true.
        viewHolder.vCwidgets.forEach { baseWidget ->
            if (baseWidget.visibility == View.VISIBLE
                && baseWidget.getWidgetView() is AbstractInputWidget
            ) {
                val inputWidget = (baseWidget.getWidgetView()) as AbstractInputWidget
                // A widget blocks when its text is null or empty and IS_MANDATORY is configured as
                // "1", compared ignoring case.
                if (BaseMethods.isNullOrEmptyString(inputWidget.text)
                    && inputWidget.isPropertyConfigured(PropertyId.IS_MANDATORY.propertyId)
                    && "1".equals(
                        inputWidget.getPropertyValue(
                            PropertyId.IS_MANDATORY.propertyId
                        ), true
                    )
                ) {
                    return false
                }
                if (inputWidget is DefaultInputWidget) {
                    val multiWidget = inputWidget.multiStatesWidget
                    // A DefaultInputWidget also blocks while its mandatory multi-state widget is
                    // in its on state, whatever its text holds.
                    if (multiWidget != null && inputWidget.isMandatoryMultiWgt && multiWidget.isOnStateActive()) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Hides the form. The card image is hidden only when no payment is saved on the holder, so a
     * saved row keeps its image. A null holder changes nothing.
     */
    private fun collapse(viewHolder: CardSelectionViewHolder?) {
        viewHolder?.lytInputFields?.visibility = View.GONE
        viewHolder?.let {
            if (viewHolder.makePaymentRequestInfo == null) {
                viewHolder.cardImage?.showImage(false)
            }
        }
    }

    /**
     * Shows the form and publishes this row's currency symbol and code as CacheManager widget
     * data.
     */
    private fun expand(
        viewHolder: CardSelectionViewHolder,
        position: Int
    ) {
        viewHolder.lytInputFields.visibility = View.VISIBLE;
        val currencySymbol =
            cardSelectionList?.get(position)?.currencySymbol
        // A blank symbol removes the cached entry rather than leaving the previously expanded
        // row's symbol in place, and currency_code below follows the same rule.
        if (BaseMethods.isNullOrEmptyString(currencySymbol)) {
            CacheManager.getInstance().removeWidgetData("currency_symbol")
        } else {
            CacheManager.getInstance().addWidgetData(
                "currency_symbol",
                currencySymbol.toString()
            )
        }
        val currencyCode =
            cardSelectionList?.get(position)?.currencyCode
        if (BaseMethods.isNullOrEmptyString(currencyCode)) {
            CacheManager.getInstance().removeWidgetData("currency_code")
        } else {
            CacheManager.getInstance().addWidgetData(
                "currency_code",
                currencyCode.toString()
            )
        }
    }

    /**
     * The slide distance is the delete button width plus widthAdjustment of RIGHT_MARGIN. For
     * example, a 100 px button with a 60 px adjustment gives 160 px. Without deleteBtn the result
     * is null and showActionLayout does nothing.
     */
    private fun getActionButtonWidth(holder: CardSelectionViewHolder): Int? {
        holder.deleteBtn?.let {
            return it.getWidth() + BaseMethods.widthAdjustment(RIGHT_MARGIN, context)
        } ?: return null
    }

    /**
     * Slides previousContainer back to its resting position but leaves the field set, so callers
     * clear it when that is needed.
     */
    private fun hideActionLayout() {
        previousContainer?.apply {
            animate()
                .translationX(0f)
                .setDuration(animationDuration.toLong())
                .start()
        }
    }

    /**
     * Runs on every bind, so every listener is replaced and captures the position of the current
     * bind. This means a recycled holder acts on the row it now shows.
     */
    private fun setupListener(
        viewHolder: CardSelectionViewHolder,
        position: Int
    ) {
        // Any change to one of the four mandatory inputs re-evaluates whether saveBtn is enabled.
        viewHolder.paymentAmount?.setMandatoryInputWidgetListener {
            chkButtonWidgetsState(viewHolder)
        }

        viewHolder.payFrom?.setMandatoryInputWidgetListener {
            chkButtonWidgetsState(viewHolder)
        }

        viewHolder.paymentAmountSelector?.setMandatoryInputWidgetListener {
            chkButtonWidgetsState(viewHolder)
        }

        viewHolder.paymentDate?.setMandatoryInputWidgetListener {
            chkButtonWidgetsState(viewHolder)
        }

        // Deleting is handed to the callback, which receives the saved request, the position and
        // the holder; deleteFromList is what resets the row's state.
        viewHolder.deleteBtn?.setTouchListener {
            callback.onCancelCallback(viewHolder.makePaymentRequestInfo, position, viewHolder)
        }

        viewHolder.saveBtn?.setTouchListener {
            // An empty map means a blocking widget failed validation or no widget had a
            // placeholder, so the tap is ignored.
            val parametersValues = getParametersValues(viewHolder)
            if (parametersValues.isEmpty()) {
                return@setTouchListener
            }

            // The balance check runs only for cards that have a statement object; cards without
            // one go straight to building the request.
            val currBalance =
                cardSelectionList?.get(position)?.creditCardStatementVo

            currBalance?.let {
                var paymentAmount = 0.0
                // For example, choosing S with a statementBalance of 0 leaves paymentAmount at
                // 0.0, and the error dialog below is shown. A selectedKey that is none of C, S or
                // F, including null, also stays at 0.0 and is rejected.
                if (CURRENT_BALANCE.equals(viewHolder.paymentAmountSelector?.selectedKey, true)) {
                    paymentAmount = it.outStandingLedgerBalance?.toDouble() ?: 0.0
                } else if (LAST_STATEMENT_BALANCE.equals(
                        viewHolder.paymentAmountSelector?.selectedKey, true
                    )
                ) {
                    paymentAmount = it.statementBalance?.toDouble() ?: 0.0
                }

                // F skips this check because its value comes from the typed input rather than a
                // balance.
                if (!OTHER_AMOUNT.equals(
                        viewHolder.paymentAmountSelector?.selectedKey,
                        true
                    ) && paymentAmount <= 0
                ) {
                    val genericDialog =
                        GenericErrorDialog(
                            context,
                            BaseMethods.getMessages(context, "12131")
                        )
                    genericDialog.setCancelable(false)
                    genericDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // The dialog is shown only when the context is an Activity that is not
                    // finishing, and the tap ends either way.
                    if (context is Activity && !((context as Activity).isFinishing())) {
                        genericDialog.show()
                    }
                    return@setTouchListener
                }
            }

            // Marks the row as saved, so from now on a tap slides it to reveal deleteBtn instead
            // of expanding the form.
            cardSelectionList?.get(position)?.isDisableSwipe = true;

            collapse(viewHolder)
            cardSelectionList?.get(position)?.isExpanded = false
            // Each save replaces any earlier request object on the holder with a new one.
            viewHolder.makePaymentRequestInfo = MakePaymentRequestInfo()
            viewHolder.makePaymentRequestInfo?.paymentType = parametersValues[PAYMENT_OPT]
            viewHolder.makePaymentRequestInfo?.cardReferenceNo =
                cardSelectionList?.get(position)?.cardReferenceNo
            viewHolder.makePaymentRequestInfo?.bulkPaymentDate = parametersValues[PAYMENT_DATE]
            viewHolder.makePaymentRequestInfo?.fullName =
                cardSelectionList?.get(position)?.fullName
            viewHolder.makePaymentRequestInfo?.fullMaskedCardNo =
                cardSelectionList?.get(position)?.fullMaskedCardNo

            // selected value holds the bank name followed by the account number
            val achAccountNoSpliti =
                viewHolder.payFrom?.selectedValue?.split(" ")?.toTypedArray()

            // Two tokens give name and number directly. With more, all but the last form the name,
            // e.g. "First National 1234" gives bankName "First National"
            // and bankAccNo "1234". A single token sets neither.
            if (achAccountNoSpliti?.size == NumberUtils.INTEGER_TWO) {
                viewHolder.makePaymentRequestInfo?.bankName =
                    achAccountNoSpliti?.get(0)
                viewHolder.makePaymentRequestInfo?.bankAccNo =
                    achAccountNoSpliti?.get(1)
            } else {
                if (achAccountNoSpliti != null) {
                    if (achAccountNoSpliti.size > NumberUtils.INTEGER_TWO) {
                        var bankName: String = ""
                        for (index in 0 until achAccountNoSpliti.size - 1) {
                            bankName += " " + achAccountNoSpliti[index]
                        }
                        viewHolder.makePaymentRequestInfo?.bankName = bankName.trim()
                        viewHolder.makePaymentRequestInfo?.bankAccNo =
                            achAccountNoSpliti[(achAccountNoSpliti.size - 1)]
                    }
                }
            }

            // achAccountNo takes the selector key, which is separate from the displayed text split
            // above.
            viewHolder.makePaymentRequestInfo?.achAccountNo =
                viewHolder.payFrom?.selectedKey

            viewHolder.makePaymentRequestInfo?.currencyCode =
                cardSelectionList?.get(position)?.currencyCode

            viewHolder.makePaymentRequestInfo?.currencySymbol =
                cardSelectionList?.get(position)?.currencySymbol

            val maskedCardNo = cardSelectionList?.get(position)?.maskedCardNo

            // When maskedCardNo is blank, the value falls back to BaseMethods.lastFourDigit of
            // fullMaskedCardNo with 6, with spaces removed.
            if (!BaseMethods.isNullOrEmptyString(maskedCardNo)) {
                viewHolder.makePaymentRequestInfo?.maskedCardNo = maskedCardNo
            } else {
                val fullMaskedNo = cardSelectionList?.get(position)?.fullMaskedCardNo
                viewHolder.makePaymentRequestInfo?.maskedCardNo =
                    BaseMethods.lastFourDigit(fullMaskedNo, 6).replace(" ", "")
            }

            if (currBalance != null) {
                // The typed amount is kept when present. Otherwise C or S fills it from the
                // matching balance, or from DEFAULT_AMOUNT when that balance is null. Any other
                // key leaves the amount as it was read.
                var amount: String? = parametersValues[PAYMENT_AMOUNT]
                val currCodeTxt =
                    cardSelectionList?.get(position)?.currencyCode
                // A blank code or symbol becomes an empty string before it is passed to
                // setAmountText.
                val currency = if (BaseMethods.isNullOrEmptyString(currCodeTxt)) "" else currCodeTxt
                val currSymTxt =
                    cardSelectionList?.get(position)?.currencySymbol
                val symbol = if (BaseMethods.isNullOrEmptyString(currSymTxt)) "" else currSymTxt

                if (BaseMethods.isNullOrEmptyString(amount)) {
                    if (CURRENT_BALANCE.equals(
                            viewHolder.paymentAmountSelector?.selectedKey,
                            true
                        )
                    ) {
                        amount = currBalance.outStandingLedgerBalance?.toString() ?: DEFAULT_AMOUNT
                    } else if (LAST_STATEMENT_BALANCE.equals(
                            viewHolder.paymentAmountSelector?.selectedKey,
                            true
                        )
                    ) {
                        amount = currBalance.statementBalance?.toString() ?: DEFAULT_AMOUNT
                    }
                }
                viewHolder.selectedAmount?.setAmountText(currency, symbol, amount)
                viewHolder.makePaymentRequestInfo?.amount = amount
            }
            // The amount label is made visible even for cards without a statement object, where
            // setAmountText was not called.
            viewHolder.selectedAmount?.visibility = View.VISIBLE
            // The request goes to the callback first; then the card image is shown and the list
            // scrolls to this row.
            callback.onSaveCallback(viewHolder.makePaymentRequestInfo)
            viewHolder.cardImage?.showImage(true)
            callback.smoothScrollToPosition(position)
        }

        // Close only folds the form; isDisableSwipe and any saved request stay as they are.
        viewHolder.closeBtn?.setTouchListener {
            collapse(viewHolder)
            cardSelectionList?.get(position)?.isExpanded = false
        }

        viewHolder.cardSelectionItem?.setOnClickListener {
            //Item swipe if required
            if (cardSelectionList?.get(position)?.isDisableSwipe == true) {
                // A saved row never expands; any row already slid out is slid back first.
                hideActionLayout()
                // Tapping the row that is already slid out only slides it back and clears
                // previousContainer, so the next tap slides it out again.
                if (previousContainer != viewHolder.cardSelectionItem) {
                    showActionLayout(viewHolder.cardSelectionItem, viewHolder)
                    previousContainer = viewHolder.cardSelectionItem
                } else {
                    previousContainer = null
                }

                // When a different row is tapped, the last expanded unsaved row is still
                // collapsed, so tapping a saved row also closes an open form elsewhere.
                if (viewHolderPrev != null) {
                    if (prvPos != position) {
                        collapse(viewHolderPrev!!)
                        cardSelectionList?.get(prvPos)!!.isExpanded = false
                    }
                }
            } else {
                // An unsaved row toggles its form based on the isExpanded flag of its CardDao, not
                // on the view's visibility.
                if (cardSelectionList?.get(position) != null && !cardSelectionList[position].isExpanded) {
                    expand(viewHolder, position)
                    expandedViewHolder = viewHolder
                    cardSelectionList?.get(position)!!.isExpanded = true
                } else {
                    collapse(viewHolder)
                    cardSelectionList?.get(position)?.isExpanded = false
                    // Setting this to null makes the check below skip, so collapsing this row does
                    // not also collapse prvPos. viewHolderPrev is set to this holder again
                    // afterwards.
                    viewHolderPrev = null
                }

                // For example, with row 2 open, tapping row 5 expands row 5, then collapses row 2
                // and clears its flag, and row 5 becomes prvPos.
                if (viewHolderPrev != null) {
                    if (prvPos != position) {
                        collapse(viewHolderPrev!!)
                        cardSelectionList?.get(prvPos)?.isExpanded = false
                    }
                }

                // Any slid-out row slides back whenever an unsaved row is tapped, while
                // previousContainer keeps its value.
                hideActionLayout()
                viewHolderPrev = viewHolder
                prvPos = position
            }
        }
    }

    /**
     * Slides the row right by getActionButtonWidth so the delete button behind it shows, and
     * returns early when that width is null.
     */
    private fun showActionLayout(
        newClickItem: BaseWidgetView?,
        currentActionHolder: CardSelectionViewHolder
    ) {
        val actionWidth = getActionButtonWidth(currentActionHolder)
        if (actionWidth == null) {
            return
        }
        newClickItem?.apply {
            animate()
                .translationX(actionWidth.toFloat())
                .setDuration(animationDuration.toLong())
                .start()
        }
    }

    /**
     * enables the save button when all mandatory widgets are filled
     *
     * @param viewHolder holder whose widgets are checked
     */
    fun chkButtonWidgetsState(viewHolder: CardSelectionViewHolder) {
        viewHolder.saveBtn?.setEnable(buttonWgtCheckMandatoryFields(viewHolder))
    }

    /**
     * Undoes a save for the row. A later tap expands the row again, and the row slides back. The
     * amount label and input are hidden, the form values are cleared through the parent fragment,
     * the request is dropped and the card image is hidden. isExpanded is left unchanged.
     */
    fun deleteFromList(viewHolder: CardSelectionViewHolder?, position: Int) {
        cardSelectionList?.get(position)?.isDisableSwipe = false;
        hideActionLayout()
        previousContainer = null
        viewHolder?.selectedAmount?.visibility = View.GONE
        viewHolder?.paymentAmount?.visibility = View.GONE
        parent.clearParametersValues(viewHolder?.lytInputFields)
        viewHolder?.makePaymentRequestInfo = null
        viewHolder?.cardImage?.showImage(false)
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return cardSelectionList?.size ?: 0
    }

    /**
     * Maps each visible input's WIDGET_PLACEHOLDER property to its value, where selectors give
     * selectorValue and other widgets give text. Widgets without a placeholder are validated but
     * not added.
     */
    fun getParametersValues(viewHolder: CardSelectionViewHolder): Map<String, String> {
        val parameters: MutableMap<String, String> = ConcurrentHashMap()
        var isPostRequest = true

        for (baseWidget in viewHolder.vCwidgets) {
            if (baseWidget.visibility != View.VISIBLE || baseWidget.getWidgetView() !is AbstractInputWidget) {
                continue
            } else {
                val inputWidget = (baseWidget.getWidgetView()) as AbstractInputWidget
                // A widget whose IS_VISIBLE is "0" takes the else branch. Because that property is
                // configured with a value other than "1", the widget is skipped without blocking.
                if ("0" != inputWidget.getPropertyValue(PropertyId.IS_VISIBLE.propertyId) && inputWidget.validate()) {
                    if (!BaseMethods.isNullOrEmptyString(
                            inputWidget.getPropertyValue(
                                PropertyId.WIDGET_PLACEHOLDER.propertyId
                            )
                        )
                    ) {
                        val widgetValue: String =
                            if (baseWidget.getWidgetView() is SelectorInputWidget) {
                                (inputWidget as SelectorInputWidget).selectorValue
                            } else {
                                inputWidget.text
                            }
                        parameters[inputWidget.getPropertyValue(PropertyId.WIDGET_PLACEHOLDER.propertyId)] =
                            widgetValue
                    }
                } else {
                    // an invalid widget blocks the request unless it is configured as hidden
                    if (!inputWidget.isPropertyConfigured(PropertyId.IS_VISIBLE.propertyId)) {
                        isPostRequest = false
                        break
                    } else if ("1" == inputWidget.getPropertyValue(
                            PropertyId.IS_VISIBLE.propertyId
                        )
                    ) {
                        isPostRequest = false
                        break
                    }
                }
            }
        }
        // Any blocking widget empties the whole map, so callers get either every collected value
        // or none.
        if (!isPostRequest) {
            parameters.clear()
        }
        return parameters
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CardSelectionViewHolder
        // The first row gets TOP_MARGIN spacing on both the row and its action container.
        if (position == 0) {
            val layoutParams =
                viewHolder.cardSelectionItem?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin,
                BaseMethods.widthAdjustment(TOP_MARGIN, context),
                layoutParams.rightMargin, layoutParams.bottomMargin
            )

            viewHolder.cardSelectionItem?.layoutParams = layoutParams

            val addCardSelActionContainerParams =
                viewHolder.addCardSelActionContainer?.layoutParams as ViewGroup.MarginLayoutParams

            addCardSelActionContainerParams.setMargins(
                addCardSelActionContainerParams.leftMargin,
                BaseMethods.widthAdjustment(TOP_MARGIN, context),
                addCardSelActionContainerParams.rightMargin,
                addCardSelActionContainerParams.bottomMargin
            )

            viewHolder.addCardSelActionContainer?.layoutParams =
                addCardSelActionContainerParams

        } else {
            (viewHolder.cardSelectionItem?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Other rows get back the margins captured when the holder was built, since a
                // recycled holder may still carry the first row's margin.
                it.topMargin = viewHolder.defaultItemTopMargin
                viewHolder.cardSelectionItem?.layoutParams = it
            }
            (viewHolder.addCardSelActionContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = viewHolder.defaultActionTopMargin
                viewHolder.addCardSelActionContainer?.layoutParams = it
            }
        }

        val currBalance =
            cardSelectionList?.get(position)?.creditCardStatementVo
        currBalance?.let {

            val currencyCode =
                cardSelectionList?.get(position)?.currencyCode

            val currency = if (BaseMethods.isNullOrEmptyString(currencyCode)) "" else currencyCode

            val currencySymbol =
                cardSelectionList?.get(position)?.currencySymbol

            val symbol = if (BaseMethods.isNullOrEmptyString(currencySymbol)) "" else currencySymbol

            // availableCreditLimit is shown by default; when showCreditLimitAsAvailableBalance is
            // Y, ignoring case, availableActualCreditLimit replaces it.
            var availableCredit = currBalance.availableCreditLimit?.toString() ?: DEFAULT_AMOUNT

            if (AppSession.getInstance().appSettings.showCreditLimitAsAvailableBalance != null && "Y".equals(
                    AppSession.getInstance().appSettings.showCreditLimitAsAvailableBalance, true
                )
            ) {
                availableCredit =
                    currBalance.availableActualCreditLimit?.toString() ?: DEFAULT_AMOUNT
            }

            // Balance labels are set only when the card has a creditCardStatementVo.
            viewHolder.lblAvailCredit?.setAmountText(currency, symbol, availableCredit)

            viewHolder.lblStatementBalance?.setAmountText(
                currency, symbol, currBalance.statementBalance?.toString() ?: DEFAULT_AMOUNT
            )
            viewHolder.lblCurrentBalance?.setAmountText(
                currency,
                symbol,
                currBalance.outStandingLedgerBalance?.toString() ?: DEFAULT_AMOUNT
            )
        }

        // Each star in the masked number becomes a bullet, so "**** 1234" shows as "•••• 1234".
        viewHolder.lblCardNum?.setText(
            cardSelectionList?.get(position)?.fullMaskedCardNo?.replace(
                STAR_REGEX.toRegex(), "\u2022"
            )
        );
        viewHolder.lblToName?.setText(cardSelectionList?.get(position)?.cardHolderName)

        // Listeners are attached last, after the labels for this position are filled.
        setupListener(viewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        val view = layoutInflater.inflate(R.layout.item_add_card_selection, parent, false)
        return CardSelectionViewHolder(view)
    }

    /**
     * Receives the chosen amount option. F shows the typed-amount input on the expanded row, and
     * any other key hides it. A null pair changes nothing.
     */
    fun onDataSelected(keyValuePair: KeyValuePair?) {
        keyValuePair?.let {
            if (OTHER_AMOUNT.equals(keyValuePair.key, true)) {
                expandedViewHolder.paymentAmount?.visibility = View.VISIBLE
            } else {
                expandedViewHolder.paymentAmount?.visibility = View.GONE
            }
        }
    }

    /**
     * Holds one row's widgets, looked up once at construction. It is an inner class so it can
     * reach appWidgetsProperties, parent, achAccountsList and isRemoveNewBankOpts from the
     * adapter.
     */
    inner class CardSelectionViewHolder(itemView: View) :
        BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties, parent) {
        var lblToName: LabelWidget? = null
        var lblAvailCredit: LabelWidget? = null
        var lblCurrentBalance: LabelWidget? = null
        var lblStatementBalance: LabelWidget? = null
        var lblCardNum: LabelWidget? = null
        var closeBtn: ButtonWidget? = null
        var saveBtn: ButtonWidget? = null
        lateinit var itemParent: View
        var cardImage: ImageWidget? = null
        lateinit var addCardSelectionLinearLyt: LinearLayout
        var cardSelectionItem: BaseWidgetView? = null
        var addCardSelActionContainer: BaseWidgetView? = null
        lateinit var lytCardDetails: RelativeLayout
        lateinit var lytInputFields: LinearLayout
        var payFrom: SelectorInputWidget? = null
        var paymentAmountSelector: SelectorInputWidget? = null
        var paymentAmount: DefaultInputWidget? = null
        var paymentDate: SelectorInputWidget? = null
        var selectedAmount: LabelWidget? = null
        var deleteBtn: ButtonWidget? = null
        /**
         * Holds a request only while the row has a saved payment; collapse checks it and
         * deleteFromList clears it.
         */
        var makePaymentRequestInfo: MakePaymentRequestInfo? = null
        /**
         * Input containers that buttonWgtCheckMandatoryFields and getParametersValues both walk,
         * in insertion order.
         */
        val vCwidgets = mutableListOf<BaseWidgetView>()
        /**
         * Top margins read from the inflated layout, used to restore every row other than the
         * first.
         */
        var defaultItemTopMargin = 0
        var defaultActionTopMargin = 0

        private fun initialize() {
            itemParent = itemView
            // Each widget is unwrapped from its BaseWidgetView container through widgetView.
            cardImage =
                (itemView.findViewById<View>(R.id.cardImg) as? BaseWidgetView)?.widgetView as ImageWidget
            lblToName =
                (itemView.findViewById<View>(R.id.toName) as? BaseWidgetView)?.widgetView as LabelWidget
            lblCardNum =
                (itemView.findViewById<View>(R.id.toCardNumber) as? BaseWidgetView)?.widgetView as LabelWidget
            lblCurrentBalance =
                (itemView.findViewById<View>(R.id.currBalance) as? BaseWidgetView)?.widgetView as LabelWidget
            selectedAmount =
                (itemView.findViewById<View>(R.id.selectedAmount) as? BaseWidgetView)?.widgetView as LabelWidget
            lblStatementBalance =
                (itemView.findViewById<View>(R.id.statementBalance) as? BaseWidgetView)?.widgetView as LabelWidget
            lblAvailCredit =
                (itemView.findViewById<View>(R.id.availableCredit) as? BaseWidgetView)?.widgetView as LabelWidget
            paymentAmountSelector =
                (itemView.findViewById<View>(R.id.pmtAmountSelector) as? BaseWidgetView)?.widgetView as SelectorInputWidget
            payFrom =
                (itemView.findViewById<View>(R.id.payFromSelector) as? BaseWidgetView)?.widgetView as SelectorInputWidget
            paymentDate =
                (itemView.findViewById<View>(R.id.pmtDateSelector) as? BaseWidgetView)?.widgetView as SelectorInputWidget
            paymentAmount =
                (itemView.findViewById<View>(R.id.inputPmtAmount) as? BaseWidgetView)?.widgetView as DefaultInputWidget
            saveBtn =
                (itemView.findViewById<View>(R.id.saveBtn) as? BaseWidgetView)?.widgetView as ButtonWidget
            closeBtn =
                (itemView.findViewById<View>(R.id.closeBtn) as? BaseWidgetView)?.widgetView as ButtonWidget
            deleteBtn =
                (itemView.findViewById<View>(R.id.deleteCardSelectionBtn) as? BaseWidgetView)
                    ?.widgetView as ButtonWidget
            cardSelectionItem = itemView.findViewById(R.id.addCardSelectionContainer)

            addCardSelectionLinearLyt = itemView.findViewById(R.id.addCardSelectionLinearLyt)
            // Enables animation of size changes in this container when it has a LayoutTransition.
            addCardSelectionLinearLyt.layoutTransition?.enableTransitionType(
                LayoutTransition.CHANGING
            )
            addCardSelActionContainer = itemView.findViewById(R.id.addCardSelActionContainer)
            // These values are read at construction, before any bind has changed the margins.
            defaultItemTopMargin =
                (cardSelectionItem?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            defaultActionTopMargin =
                (addCardSelActionContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

            lytCardDetails = itemView.findViewById(R.id.lytCardDetails)
            lytInputFields = itemView.findViewById(R.id.lytInputFields)
            lytInputFields.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)

            // This order decides which widget is checked first, and the first blocking widget
            // decides the result.
            vCwidgets.add(itemView.findViewById<BaseWidgetView>(R.id.pmtAmountSelector))
            vCwidgets.add(itemView.findViewById<BaseWidgetView>(R.id.payFromSelector))
            vCwidgets.add(itemView.findViewById<BaseWidgetView>(R.id.pmtDateSelector))
            vCwidgets.add(itemView.findViewById<BaseWidgetView>(R.id.inputPmtAmount))

            // When isRemoveNewBankOpts is set, the buttons are removed from payFrom before its
            // source text is loaded.
            if (isRemoveNewBankOpts) {
                payFrom?.removeButtons()
            }
            payFrom?.loadSourceText()
            // Passes true when achAccountsList is null or empty.
            payFrom?.setViewControllerListener(achAccountsList.isNullOrEmpty())
        }

        /**
         * Runs after the property initializers above, so vCwidgets already exists when initialize
         * adds to it.
         */
        init {
            initialize()
        }
    }
}
