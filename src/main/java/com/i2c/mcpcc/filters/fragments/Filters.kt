/*
 * Builds its views in code: a title and a radio group for each comma-separated source. Titles are
 * matched to sources by index, and the source name is shown where a title is missing. The chosen
 * map, seeded by setDefaultFilters, is updated on every tap, and Apply hands that same map to the
 * callback, then dismisses.
 */
package com.i2c.mcpcc.filters.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.i2c.mcpcc.filterdata.model.FilterData
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.util.BaseMethods
import java.util.concurrent.ConcurrentHashMap

/**
 * The vertical filter sheet: one list of choices per filter source (the choices are the
 * CacheManager selector data set of that name), the defaults chosen at first; Apply tells the
 * callback the choices (source -> KeyValuePair).
 */
class Filters : DialogFragment() {
    private var filterData: FilterData? = null
    private var callback: CardSelectionListener? = null
    /**
     * The keys are trimmed source names and the values are KeyValuePairs. The callback receives
     * this map itself, not a copy.
     */
    private val chosen = ConcurrentHashMap<String, Any>()

    fun setFilterSharedData(filterData: FilterData) {
        this.filterData = filterData
    }

    fun setFilterCallback(callback: CardSelectionListener?) {
        this.callback = callback
    }

    /** Whether the choices skip the FilterCache; this sheet keeps none there, so they always do. */
    fun setbypassFilter(bypass: Boolean) {
    }

    fun setDefaultFilters(defaults: ConcurrentHashMap<String, KeyValuePair>) {
        chosen.clear()
        // Earlier picks are dropped first. Keys are trimmed so they match the trimmed sources used
        // in onCreateView.
        defaults.forEach { (source, pair) -> chosen[source.trim()] = pair }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        val sources = filterData?.filterSources?.split(",")?.map { it.trim() } ?: emptyList()
        val titles = filterData?.filterTitleIds?.split(",") ?: emptyList()
        sources.forEachIndexed { i, source ->
            val title = TextView(requireContext())
            // For example, sources "a,b,c" with titles "t1,t2" show t1 and t2 as messages, then
            // "c" as plain text.
            title.text = if (i < titles.size) BaseMethods.getMessages(activity, titles[i].trim()) else source
            root.addView(title)
            val group = RadioGroup(requireContext())
            // A source with no cached data set still gets its title and an empty group.
            CacheManager.getInstance().getSelectorDataSet(source.trim())?.forEach { pair ->
                val option = RadioButton(requireContext())
                option.text = pair.value
                // Matching is by key, so a default pair from another list instance still checks
                // its option.
                option.isChecked = (chosen[source] as? KeyValuePair)?.key == pair.key
                option.setOnClickListener { chosen[source] = pair }
                group.addView(option)
            }
            root.addView(group)
        }
        val apply = Button(requireContext())
        apply.text = BaseMethods.getMessages(activity, "10643")
        apply.setOnClickListener {
            // With no callback set, Apply only closes the sheet.
            callback?.onDataSelected(chosen)
            dismiss()
        }
        root.addView(apply)
        return root
    }
}
