/*
 * Lays out annual percentage rate bars as a grid of cells, each showing a rate's name and
 * description. getItemViewType decides which cell is horizontal: with an odd count the last bar
 * gets type 0 and a horizontal layout, and all others get type 1 and a vertical one.
 * onBindViewHolder then sizes each cell's container to match, giving the lone horizontal cell a
 * shorter height.
 */
package com.i2c.mcpcc.cardsummary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.cardsummary.model.AnnualPercentageRateBar
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class GridRateAdapter(private val context: Context,
                                     private val rateBars: List<AnnualPercentageRateBar>,
                                     private val appWidgetsProperties: Map<String, Map<String, String>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mLayoutInflater: LayoutInflater

    init {
        mLayoutInflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        return rateBars.size
    }

    override fun getItemViewType(position: Int): Int {
        //Return 0 for the last item of an odd-sized list, 1 otherwise
        val odd = rateBars.size % 2
        // Five bars give type 1 for positions 0 to 3 and type 0 for position 4; four bars give
        // type 1 throughout.
        return if (odd == 0) {
            when {
                rateBars.size - 1 == 0 -> 0
                else -> 1
            }
        } else when {
            position == rateBars.size - 1 -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as BottomOptionsViewHolder
        holder1.label?.setText(rateBars[position].aprName)
        holder1.percentage?.setText(rateBars[position].aprDesc)
        // Heights are reset on every bind because holders are reused across positions. With five
        // bars, positions 0 to 3 get the 165 adjustment and position 4 gets 130, while an even
        // count gives every cell 165.
        if (rateBars.size % 2 != 0) {
            if (position == rateBars.size - 1) {
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment("130", context))
                holder1.container.layoutParams = lp
            } else {
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment("165", context))
                holder1.container.layoutParams = lp
            }
        } else {
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment("165", context))
            holder1.container.layoutParams = lp
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        //If 0 horizontal, otherwise vertical
        view = if (viewType == 0) {
            mLayoutInflater.inflate(R.layout.item_grid_horizontal_bar, parent, false)
        } else {
            mLayoutInflater.inflate(R.layout.item_grid_vertical_bar, parent, false)
        }
        return BottomOptionsViewHolder(view)
    }

    private inner class BottomOptionsViewHolder constructor(itemView: View) : BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties) {
        var label: LabelWidget?
        var percentage: LabelWidget?
        var container: BaseWidgetView

        init {
            // The label id comes from the base library's R, while the other two ids come from the
            // app's R. Either widget is null if its view is not a LabelWidget, and the setText
            // calls then skip it.
            label = (itemView.findViewById<View>(com.i2c.mobile.R.id.label) as? BaseWidgetView)?.widgetView as? LabelWidget
            percentage = (itemView.findViewById<View>(R.id.percentage) as? BaseWidgetView)?.widgetView as? LabelWidget
            container = itemView.findViewById(R.id.container)
        }
    }
}
