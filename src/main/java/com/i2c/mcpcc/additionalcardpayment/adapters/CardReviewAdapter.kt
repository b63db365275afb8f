/*
 * Shows a list of payment review rows in a RecyclerView, one row per MakePaymentRequestInfo.
 * Widget properties are read from the Room database once, keyed by the item view name, and handed
 * to every view holder. onCreateViewHolder inflates item_add_card_review, and the holder looks up
 * its label widgets once. onBindViewHolder then fills those labels from the entry at that
 * position. The first row also gets an extra top margin.
 */
package com.i2c.mcpcc.additionalcardpayment.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.additionalcardpayment.request.MakePaymentRequestInfo
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class CardReviewAdapter(
    private val context: Context,
    private val cardReviewList: List<MakePaymentRequestInfo>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once when the adapter is built, then shared by every view holder it creates.
     */
    private val appWidgetsProperties: MutableMap<String, MutableMap<String, String>> =
        RoomDataBaseUtil.getVcPropertiesMapAwait(ADD_CRD_PMT_REV_ITEM_VIEW_VC)
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A null list gives zero rows, so onBindViewHolder is never reached with it.
     */
    override fun getItemCount(): Int {
        return cardReviewList?.size?:0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever returns CardSelectionViewHolder.
        val cardViewHolder = holder as CardSelectionViewHolder
        // Only the first row gets the top margin, scaled by widthAdjustment from TOP_MARGIN; the
        // left, right and bottom margins keep their current values.
        if (position == 0) {
            val layoutParams =
                cardViewHolder.reviewContainer.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin,
                BaseMethods.widthAdjustment(TOP_MARGIN, context),
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            )
            cardViewHolder.reviewContainer.setLayoutParams(layoutParams)
        }
        // A null or empty symbol becomes "", so setAmountText never gets a null symbol from this
        // branch.
        val symbol: String? = if (!cardReviewList?.get(position)?.currencySymbol.isNullOrEmpty()) {
            cardReviewList?.get(position)?.currencySymbol
        } else {
            ""
        }
        // Starts as "" and is replaced only by a non-empty currency code.
        var code: String? = ""
        if (!cardReviewList?.get(position)?.currencyCode.isNullOrEmpty()) {
            code = cardReviewList?.get(position)?.currencyCode
        }
        cardViewHolder.bankAcc.setText(cardReviewList?.get(position)?.bankAccNo)
        cardViewHolder.bankName.setText(cardReviewList?.get(position)?.bankName)
        cardViewHolder.cardNumber.setText(cardReviewList?.get(position)?.fullMaskedCardNo)
        // The date is passed to Methods.convertDate with the MM/dd/yyyy and yyyy-MM-dd patterns
        // before display.
        val date = cardReviewList?.get(position)?.bulkPaymentDate
        cardViewHolder.date.setText(
            Methods.convertDate(
                date,
                "MM/dd/yyyy",
                "yyyy-MM-dd"
            )
        )
        cardViewHolder.txtName.setText(cardReviewList?.get(position)?.fullName)
        // Formats the amount with the code and symbol worked out above.
        cardViewHolder.amount.setAmountText(code, symbol, cardReviewList?.get(position)?.amount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = layoutInflater.inflate(R.layout.item_add_card_review, parent, false)
        return CardSelectionViewHolder(view)
    }

    /**
     * Inner so that it can reach appWidgetsProperties from the enclosing adapter.
     */
    private inner class CardSelectionViewHolder : BaseRecycleViewHolder<Any?> {
        lateinit var itemParent: View
        lateinit var txtName: LabelWidget
        lateinit var cardNumber: LabelWidget
        lateinit var date: LabelWidget
        lateinit var bankName: LabelWidget
        lateinit var bankAcc: LabelWidget
        lateinit var amount: LabelWidget
        lateinit var reviewContainer: BaseWidgetView

        /**
         * Passes the shared properties to the base holder, then finds the widgets once, so binding
         * does not repeat findViewById.
         */
        constructor(itemView: View) : super(itemView, appWidgetsProperties) {
            initialize()
        }

        private fun initialize() {
            this.itemParent = itemView
            // Each label sits inside a BaseWidgetView; its widgetView is cast to LabelWidget,
            // which throws if the layout holds another widget type.
            this.txtName = itemView.findViewById<BaseWidgetView>(R.id.lblName).widgetView as LabelWidget
            this.cardNumber = itemView.findViewById<BaseWidgetView>(R.id.lblCardNum).widgetView as LabelWidget
            this.date = itemView.findViewById<BaseWidgetView>(R.id.lblDate).widgetView as LabelWidget
            this.bankName = itemView.findViewById<BaseWidgetView>(R.id.lblBank).widgetView as LabelWidget
            this.bankAcc =
                itemView.findViewById<BaseWidgetView>(R.id.lblBankAccount).widgetView as LabelWidget
            this.amount = itemView.findViewById<BaseWidgetView>(R.id.lblAmount).widgetView as LabelWidget
            // Kept as the wrapper itself because onBindViewHolder changes its layout params for
            // the first row.
            this.reviewContainer = itemView.findViewById<BaseWidgetView>(R.id.reviewContainer)
        }
    }

    companion object {
        /**
         * Key used to load this view's widget properties.
         */
        private const val ADD_CRD_PMT_REV_ITEM_VIEW_VC = "AddCardPmtRevItemView"
        /**
         * Kept as a string because widthAdjustment takes it in that form.
         */
        private const val TOP_MARGIN = "20"
    }
}
