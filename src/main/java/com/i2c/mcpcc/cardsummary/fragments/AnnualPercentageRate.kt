/*
 * A fragment that reads the current card's applicable APR list and shows each rate as a bar in a
 * two-column grid, or shows an empty view when there is no list or it is empty. After the activity
 * is created, loadView binds the widgets and then setView builds the bar models, so both must run
 * in that order. setGridAdapter then attaches an adapter whose view types decide how many columns
 * each bar fills.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.cardsummary.adapters.GridRateAdapter
import com.i2c.mcpcc.cardsummary.model.AnnualPercentageRateBar
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.InfoWgt

class AnnualPercentageRate : MCPBaseFragment() {

    private var annualPercentageContainer: RecyclerView? = null
    private var emptyViewContainer: BaseWidgetView? = null
    private var infoCardDeliquent: InfoWgt? = null
    private var aprList: MutableList<AnnualPercentageRateBar>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.annualpercentage_layout, container, false)
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the id is in place while the base class's onCreate runs.
        vc_id = AnnualPercentageRate::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setView and setEmptyView act through the fields loadView fills; if it ran later, their
        // null-safe calls would skip silently and nothing would show.
        loadView()
        setView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Appends a bar to aprList and does nothing if aprList is null, so setView must create the
     * list first.
     */
    private fun createAPRBars(aprName: String, aprDesc: String, id: String) {
        val annualPercentageRate = AnnualPercentageRateBar()
        annualPercentageRate.aprName = aprName
        annualPercentageRate.setAprUniqueTag(id)
        annualPercentageRate.aprDesc = aprDesc
        aprList?.add(annualPercentageRate)
    }


    private fun loadView() {
        annualPercentageContainer = contentView.findViewById(R.id.annualPercentageContainer)
        emptyViewContainer = contentView.findViewById(R.id.emptyViewContainer)
        // lblInfoMessage must be a BaseWidgetView whose inner widget is an InfoWgt, or these casts
        // throw.
        infoCardDeliquent = (contentView.findViewById<View>(R.id.lblInfoMessage) as BaseWidgetView).widgetView as InfoWgt
    }


    private fun setEmptyView() {
        emptyViewContainer?.visibility = View.VISIBLE
        annualPercentageContainer?.visibility = View.GONE
    }


    /**
     * For example, an entry named "Purchase" with value 19.99 becomes a bar with name "Purchase",
     * description "19.99%" and tag "0". The next entry gets tag "1", since the tag is the index.
     * The info widget is hidden only when at least one bar was built.
     */
    private fun setView() {
        val cardList = CardSummary.getCurrentCard()
        val applicableOfferList = cardList?.creditCardStatementVo?.applicableAprsList

        // A new list on each call keeps bars from piling up if setView runs again.
        aprList = ArrayList()

        applicableOfferList?.let {
            if (it.isNotEmpty()) {
                for (i in applicableOfferList.indices) {
                    createAPRBars(applicableOfferList[i].aprName,
                            applicableOfferList[i].aprValue.toString() + "%", i.toString() + "")
                }
                setGridAdapter(aprList)
                infoCardDeliquent?.visibility = View.GONE
            } else {
                setEmptyView()
            }
        } ?: run {
            setEmptyView()
        }
    }

    /**
     * The grid becomes visible before the list is checked, but an adapter is attached only when
     * the list has items.
     */
    private fun setGridAdapter(aprList: List<AnnualPercentageRateBar>?) {
        emptyViewContainer?.visibility = View.GONE
        annualPercentageContainer?.visibility = View.VISIBLE
        aprList?.let {
            if (it.isNotEmpty()) {
                val myGridAdapter = GridRateAdapter(activity, aprList, appWidgetsProperties)
                val manager = GridLayoutManager(activity, 2)
                // View type 0 spans both columns as a full row and type 1 takes one column, so two
                // type-1 bars sit side by side.
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {

                        val itemViewType = myGridAdapter.getItemViewType(position)
                        return when (itemViewType) {
                            0 -> 2
                            1 -> 1
                            else -> -1
                        }
                    }
                }
                // Stops the grid from dispatching its scrolls as nested scrolls to a scrolling
                // parent.
                annualPercentageContainer?.isNestedScrollingEnabled = false
                annualPercentageContainer?.layoutManager = manager
                annualPercentageContainer?.adapter = myGridAdapter
            }
        }
    }
}
