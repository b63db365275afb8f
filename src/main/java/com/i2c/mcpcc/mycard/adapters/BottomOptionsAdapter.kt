/*
 * Shows a list of card menu buttons as selector button widgets in a RecyclerView and sends each
 * tap to the hosting fragment, choosing the action by the fragment's concrete type.
 * onCreateViewHolder inflates one layout for every item. onBindViewHolder sets the widget id and
 * the shared property map, centres a trailing odd item and installs the click handler. Buttons
 * whose parentCardType matches the "c" widget id write their menu name and image into the shared
 * appWidgetsProperties entry in place, before the map is handed to the widget. updateDataSet
 * replaces the list and rebinds every item.
 */
package com.i2c.mcpcc.mycard.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.cardsummary.fragments.CardSummary
import com.i2c.mcpcc.callback.module.ModuleContainerCallback
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.config.keys.menu.CardMenuKeys
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.CardMenuButton
import com.i2c.mcpcc.mycard.fragments.ChildCardDetail
import com.i2c.mcpcc.mycard.fragments.MyCards
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.SelectorButtonWidget

/**
 * An adapter used for bottom options RecycleView
 */
@SuppressWarnings("All")
class BottomOptionsAdapter(
    private val mContext: Context,
    private var buttonProperties: List<CardMenuButton>,
    private val parentFragment: MCPBaseFragment,
    private val appWidgetsProperties: Map<String, Map<String, String>>,
    private val currentCard: CardDao?,
    private val moduleContainerCallback: ModuleContainerCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mLayoutInflater: LayoutInflater
    override fun getItemCount(): Int {
        return buttonProperties!!.size
    }

    /**
     * Gives view type 0 only to the last item of an odd-sized list; for example, with 5 items
     * position 4 gets 0 and positions 0 to 3 get 1, and with 4 items every position gets 1.
     */
    override fun getItemViewType(position: Int): Int {
        // only the last item of an odd-sized list gets view type 0
        return if (buttonProperties!!.size % 2 == 0) {
            1
        } else {
            if (position == buttonProperties!!.size - 1) 0 else 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder !is BottomOptionsViewHolder) {
            return
        }
        if (buttonProperties.isEmpty()) {
            return
        }
        holder.selectorButtonWidget.setWidgetIdentifier(buttonProperties[position].widgetId)
        // The "c" entry of appWidgetsProperties is cast to a mutable map and written before the
        // setAppWidgetsProperties call below, so the widget reads this button's menu name and
        // image; a null name or image is stored as an empty string.
        if (CardMenuKeys.getWidgetId("c")
                .equals(buttonProperties!![position].parentCardType, ignoreCase = true)
        ) {
            (appWidgetsProperties[CardMenuKeys.getWidgetId("c")] as MutableMap<String, String>?)!![PropertyId.BTN_MSG_ID.propertyId] =
                buttonProperties!![position].menuName.orEmpty()
            (appWidgetsProperties[CardMenuKeys.getWidgetId("c")] as MutableMap<String, String>?)!![PropertyId.IMG_NAME.propertyId] =
                buttonProperties!![position].imgId.orEmpty()
        }
        holder.selectorButtonWidget.setAppWidgetsProperties(appWidgetsProperties)

        // check if items are in odd in number then centre align the only last item
        // so that it could look good
        if (buttonProperties!!.size % 2 != 0 && position == buttonProperties!!.size - 1) {
            if (holder.selectorButtonWidget.widgetView is SelectorButtonWidget) {
                (holder.selectorButtonWidget.widgetView as SelectorButtonWidget?)!!.setItemsCenterAlign()
            }
        }
        // Height and click listener are set only when the bound widget view is a
        // SelectorButtonWidget; any other widget view gets neither.
        if (holder.selectorButtonWidget.widgetView is SelectorButtonWidget) {
            (holder.selectorButtonWidget.widgetView as SelectorButtonWidget?)!!.setHeight("150")
            (holder.selectorButtonWidget.widgetView as SelectorButtonWidget?)!!.setOnClickListener(View.OnClickListener { v ->
                v.isEnabled = false
                // The clicked view is disabled first and re-enabled 200 ms later on the main
                // looper, so repeated taps within that window are ignored.
                if (parentFragment is MyCards) {
                    val cardMenuButton = buttonProperties[position]
                    // A button with a non-empty taskId goes to the credit menu handler; otherwise
                    // the card picker opens, filtered by the button's cardType.
                    if (!cardMenuButton.taskId.isNullOrEmpty()) {
                        parentFragment.onCreditMenuClick(cardMenuButton.taskId)
                    } else {
                        val showAsPurse =
                            Methods.getConfigValue(mContext, "show_card_as_purse")
                        // Only for a primary current card whose "show_card_as_purse" config
                        // contains "m_StatementV2" is the card stored as shared data under
                        // "showPrimaryCardAsPurse" before the picker opens.
                        if (currentCard != null && currentCard.isPrimary && showAsPurse != null && showAsPurse.isNotEmpty()) {
                            if (showAsPurse.contains("m_StatementV2")) {
                                moduleContainerCallback.addSharedDataObj("showPrimaryCardAsPurse", currentCard)
                            }
                        }

                        parentFragment.openCardPicker(
                            currentCard, null, "showAllSupCardsAndAttachPurses", buttonProperties[position].cardType
                        )
                    }
                } else if (parentFragment is CardSummary) {
                    val isTransaction = buttonProperties[position].menuUniqueTag
                    // Only the "m_TransHistory" and "m_BenefitDetail" tags refresh the CardSummary
                    // in place; any other tag opens the card picker.
                    if (("m_TransHistory" == isTransaction || "m_BenefitDetail" == buttonProperties[position].menuUniqueTag)) {
                        (parentFragment as CardSummary).populateData(buttonProperties[position].menuUniqueTag!!)
                    } else {
                        parentFragment.openCardPicker(
                            currentCard, null, "showAllSupCardsAndAttachPurses", buttonProperties[position].cardType
                        )
                    }
                } else if (parentFragment is ChildCardDetail) {
                    // On ChildCardDetail the picker uses "showAttachWalletsOnly" rather than the
                    // supplementary-card mode the other fragments use.
                    parentFragment.openCardPicker(currentCard, null, "showAttachWalletsOnly", buttonProperties[position].cardType)
                }
                Handler(Looper.getMainLooper()).postDelayed({ v.isEnabled = true }, 200)
            })
        }
        // Every bound item gets the same fixed tag.
        holder.itemView.tag = "BottomListItem:"
    }

    /**
     * Both view types inflate card_button_item, so the viewType only selects a branch; the
     * difference for the last odd item comes from the centring in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // default item view
        view = when (viewType) {
            1 -> {
                mLayoutInflater.inflate(R.layout.card_button_item, parent, false)
            }
            // last item view
            else -> {
                mLayoutInflater.inflate(R.layout.card_button_item, parent, false)
            }
        }
        return BottomOptionsViewHolder(view)
    }

    /**
     * Looks up the selector button and container once, when the holder is created, so binding does
     * not repeat the view lookups.
     */
    private inner class BottomOptionsViewHolder(itemView: View) :
        BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties) {
        var selectorButtonWidget: BaseWidgetView

        var container: LinearLayout

        init {
            selectorButtonWidget = itemView.findViewById(R.id.selectorButton)
            container = itemView.findViewById(R.id.container)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible item, so click listeners and the "c" property
     * writes are redone against the new list.
     */
    fun updateDataSet(mData: List<CardMenuButton>) {
        buttonProperties = mData
        notifyDataSetChanged()
    }

    /**
     * The inflater is created from mContext once and reused by every onCreateViewHolder call.
     */
    init {
        mLayoutInflater = LayoutInflater.from(mContext)
    }
}
