/*
 * Wraps the adapter the screen sets in an inner adapter that adds one progress row after its rows
 * while a further page loads. When a scroll leaves the list unable to scroll further down, it asks
 * the screen's Pager for that page. isRefreshing is set before loadNextPage, and nothing here sets
 * it back to false, so further loads wait until the screen clears it. Each change of isRefreshing,
 * and each change the wrapped adapter reports, redraws the whole list. The wrapped adapter's
 * observer is registered only while the view is attached to a window.
 */
package com.i2c.mcpcc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView whose screens load further pages as the user scrolls to its end. */
open class EndlessRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /** The screen's paging: whether a further page may load now, and loading it. */
    interface Pager {
        fun shouldLoad(): Boolean
        fun loadNextPage()
    }

    private var pager: Pager? = null
    private var progressLayoutId = 0
    private var pages: PagedAdapter? = null

    /** True while a further page loads; the progress row shows at the list's end meanwhile. */
    var isRefreshing = false
        set(value) {
            // Comparing first skips the full redraw when the value does not change, e.g. when
            // false is set twice.
            if (field != value) {
                field = value
                pages?.notifyDataSetChanged()
            }
        }

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val p = pager ?: return
                // canScrollVertically(1) is false once the list's bottom edge is on screen; the
                // isRefreshing check keeps more scrolling during a load from asking for the same
                // page again.
                if (!isRefreshing && !canScrollVertically(1) && p.shouldLoad()) {
                    isRefreshing = true
                    p.loadNextPage()
                }
            }
        })
    }

    fun setPager(pager: Pager?) {
        this.pager = pager
    }

    /** The layout of the progress row. */
    fun setProgressView(layoutId: Int) {
        progressLayoutId = layoutId
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Registering an observer twice, or unregistering one that is not registered, throws
        // IllegalStateException. The observer is registered only while attached, so each step
        // checks isAttachedToWindow, as the attach and detach callbacks do.
        if (isAttachedToWindow) pages?.let { it.rows.unregisterAdapterDataObserver(it.observer) }
        @Suppress("UNCHECKED_CAST")
        pages = (adapter as Adapter<ViewHolder>?)?.let { PagedAdapter(it) }
        if (isAttachedToWindow) pages?.let { it.rows.registerAdapterDataObserver(it.observer) }
        super.setAdapter(pages)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pages?.let {
            it.rows.registerAdapterDataObserver(it.observer)
            // Changes made while detached were not forwarded, so the list is redrawn once on
            // attach.
            it.notifyDataSetChanged()
        }
    }

    override fun onDetachedFromWindow() {
        pages?.let { it.rows.unregisterAdapterDataObserver(it.observer) }
        super.onDetachedFromWindow()
    }

    /** The screen's adapter with the progress row after its rows while isRefreshing. */
    private inner class PagedAdapter(val rows: Adapter<ViewHolder>) : Adapter<ViewHolder>() {
        val observer = object : AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(start: Int, count: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyDataSetChanged()
        }

        /**
         * With no layout id set, no progress row appears, though pages still load.
         */
        private fun showsProgress() = isRefreshing && progressLayoutId != 0

        /**
         * E.g. 20 rows while refreshing with a layout set gives 21 items, and position 20 is the
         * progress row.
         */
        override fun getItemCount() = rows.itemCount + if (showsProgress()) 1 else 0

        override fun getItemViewType(position: Int) =
            if (position >= rows.itemCount) PROGRESS_ROW else rows.getItemViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            if (viewType == PROGRESS_ROW) {
                object : ViewHolder(LayoutInflater.from(parent.context).inflate(progressLayoutId, parent, false)) {}
            } else {
                rows.onCreateViewHolder(parent, viewType)
            }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The progress row has nothing to bind.
            if (position < rows.itemCount) rows.onBindViewHolder(holder, position)
        }
    }

    private companion object {
        /**
         * The wrapped adapter's own view types must differ from this value.
         */
        const val PROGRESS_ROW = Int.MIN_VALUE
    }
}
