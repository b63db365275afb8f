/*
 * Shows a card's menu shortcuts as a list of selector buttons, each with a name and an icon taken
 * from its CardMenuButton. onCreateViewHolder inflates one row layout and fixes its container
 * height, and onBindViewHolder fills the button and attaches its click handler. Clicks act only
 * when the parent fragment is a CardSummary. Two tags are handed back to that fragment, and every
 * other shortcut opens the card picker for the current card, first sharing that card through the
 * module container when configuration asks for it.
 */
package com.i2c.mcpcc.cardsummary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.cardsummary.fragments.CardSummary
import com.i2c.mcpcc.callback.module.ModuleContainerCallback
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.CardMenuButton
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.util.AppUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.SelectorButtonWidget

 class BottomOptionsAdapter(private val mContext: Context,
                                       private val menuShortcuts: List<CardMenuButton>?,
                                       private val parentFrag: MCPBaseFragment,
                                       private val appWidgetsProperties: Map<String, Map<String, String>>,
                                       private val currentCard: CardDao?,
                                       private val moduleContainerCallback: ModuleContainerCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mLayoutInflater: LayoutInflater

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    override fun getItemCount(): Int {
        // A null shortcut list counts as empty, so the list shows no rows.
        return menuShortcuts?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        //Return 0 for the last item of an odd-sized list or an empty list, 1 otherwise
        if (menuShortcuts != null && menuShortcuts.isNotEmpty()) {
            // For an odd count only the last position gets type 0: with three shortcuts, positions
            // 0 and 1 give 1 and position 2 gives 0. With an even count, such as four, every
            // position gives 1.
            val odd = menuShortcuts.size % 2
            return if (odd == 0) {
                when {
                    menuShortcuts.size - 1 == 0 -> 0
                    else -> 1
                }
            } else when {
                position == menuShortcuts.size - 1 -> 0
                else -> 1
            }
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates BottomOptionsViewHolder. A row
        // whose widget is not a SelectorButtonWidget is left unbound and gets no click handler.
        val selectorButtonWidget = (holder as BottomOptionsViewHolder).selectorButton
        if (selectorButtonWidget != null) {
            val menuButton = menuShortcuts?.get(position)
            selectorButtonWidget.text = menuButton?.menuName
            selectorButtonWidget.setImageIcon(ContextCompat.getDrawable(mContext, AppUtil.getDrawableId(mContext, menuButton?.imgId)))
            selectorButtonWidget.setOnClickListener {
                if (parentFrag is CardSummary) {
                    //Transaction history and benefit details are shown by the card summary itself
                    if ("m_TransHistory" == menuButton?.menuUniqueTag || "m_BenefitDetail" == menuButton?.menuUniqueTag) {
                        // menuButton is non-null here, since a null tag could not equal either
                        // string.
                        parentFrag.populateData(menuButton!!.menuUniqueTag)
                    } else {
                        val defaultBehaviourText =  Methods.getConfigValue(mContext, "show_card_as_purse")
                      // share the primary card as a purse if configured for card summary
                        if ((currentCard?.isPrimary == true && !defaultBehaviourText.isNullOrEmpty()) ) {
                            if(defaultBehaviourText.contains("m_CardSummary")){
                                moduleContainerCallback.addSharedDataObj("showPrimaryCardAsPurse", currentCard);
                            }
                          }
                        // Show cards
                        parentFrag.openCardPicker(currentCard,null,"showAllSupCardsAndAttachPurses", menuButton?.cardType)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BottomOptionsViewHolder(mLayoutInflater.inflate(R.layout.item_bottom_option, parent, false))
    }

    private inner class BottomOptionsViewHolder constructor(itemView: View): BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {
        var selectorButton: SelectorButtonWidget?
        var container: LinearLayout

        init {
            selectorButton = (itemView.findViewById<View>(R.id.selectorButton) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget

            container = itemView.findViewById(R.id.container)
            // The height is set once when the holder is created, so every row gets the same height
            // whatever its position or view type.
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment("160", mContext))
            container.layoutParams = lp
        }
    }
}
