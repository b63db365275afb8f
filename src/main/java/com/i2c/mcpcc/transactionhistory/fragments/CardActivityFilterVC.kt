/*
 * Option lists are put into the shared CacheManager before the base class builds the widgets, and
 * then each selector and date field is preset from selectedData. apply gathers the current
 * selections into a new map, adds the dates only for a date-range period, marks the sheet as
 * applied and dismisses it. onDismiss reports null only while that flag is still false, so the
 * callback hears exactly one answer for each closing.
 */
package com.i2c.mcpcc.transactionhistory.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.cardactivity.enums.PeriodType
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.enums.FilterTypes
import com.i2c.mobile.base.fragment.BaseBottomDialog
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import java.util.concurrent.ConcurrentHashMap

/**
 * The card activity filters as a bottom sheet: the period (a date range takes the from and to dates,
 * "MMM dd,yyyy"), the status and the type of the transactions. Apply tells the filter callback the
 * choices (FilterTypes values -> KeyValuePair, "lblFromDate" / "lblToDate" -> the dates); closing
 * the sheet without applying tells it null. The choices' texts are messages of the configuration.
 */
class CardActivityFilterVC(vcId: String = "CardActivityFilterVC") : BaseBottomDialog() {

    private var filterCallback: CardSelectionListener? = null
    private var selectedData: ConcurrentHashMap<String, Any>? = null
    /**
     * Set by apply before dismissing, so that onDismiss can tell an applied close from a cancelled
     * one.
     */
    private var applied = false

    init {
        this.vcId = vcId
        fetchVcWidgetsPropsAwait()
    }

    fun setFilterCallback(callback: CardSelectionListener?) {
        filterCallback = callback
    }

    /** The choices the sheet opens with. */
    fun setSelectedData(data: ConcurrentHashMap<String, Any>?) {
        selectedData = data
    }

    fun setBlurredListener(listener: DialogListener?) {
        callBack = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_card_activity_filter, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These are registered before super.onViewCreated and before the lookups below, which find
        // a data set by the name in the selector's DATA_SOURCE property; each text is resolved
        // from its message id.
        OPTIONS.forEach { (name, pairs) ->
            CacheManager.getInstance().addSelectorDataSets(name, pairs.map { KeyValuePair(it.first, BaseMethods.getMessages(activity, it.second)) })
        }
        super.onViewCreated(view, savedInstanceState)
        SELECTORS.forEach { (id, filterType) ->
            val selector = selector(id)
            // For example, a stored TRANSACTION_STATUS choice with key "P" presets the status
            // selector to its "P" entry; if there is no stored choice, or the key is not in the
            // data set, the selector is left untouched.
            val chosen = (selectedData?.get(filterType.value) as? KeyValuePair)?.key
            val dataSet = CacheManager.getInstance().getSelectorDataSet(selector.getPropertyValue(PropertyId.DATA_SOURCE.propertyId))
            dataSet?.firstOrNull { it.key == chosen }?.let { selector.initSelector(it) }
        }
        // The date fields are keyed by their resource entry names, "lblFromDate" and "lblToDate",
        // the same keys apply writes; a stored String is shown as it is, and a KeyValuePair is
        // shown by its value.
        listOf(R.id.lblFromDate, R.id.lblToDate).forEach { id ->
            when (val date = selectedData?.get(resources.getResourceEntryName(id))) {
                is String -> input(id).text = date
                is KeyValuePair -> input(id).text = date.value
            }
        }
        ((contentView.findViewById<View>(R.id.btnApplyFilters) as BaseWidgetView).widgetView as ButtonWidget).setTouchListener { apply() }
    }

    private fun selector(id: Int) = (contentView.findViewById<View>(id) as BaseWidgetView).widgetView as SelectorInputWidget

    private fun input(id: Int) = (contentView.findViewById<View>(id) as BaseWidgetView).widgetView as DefaultInputWidget

    private fun apply() {
        val choices = ConcurrentHashMap<String, Any>()
        // Only selectors that have a selection add an entry, so an unset filter is absent from the
        // map.
        SELECTORS.forEach { (id, filterType) -> selector(id).selectedKeyValue?.let { choices[filterType.value] = it } }
        // Dates are added only for a date-range period, and an empty field is sent as "".
        if (PeriodType.DATE_RANGE.value == selector(R.id.periodSelector).selectedKey) {
            choices["lblFromDate"] = input(R.id.lblFromDate).text ?: ""
            choices["lblToDate"] = input(R.id.lblToDate).text ?: ""
        }
        // Set before dismissing, because dismissing runs onDismiss, which would otherwise also
        // report null.
        applied = true
        filterCallback?.onDataSelected(choices)
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!applied) filterCallback?.onDataSelected(null)
    }

    private companion object {
        /** The choices of each data set: key and message id of its text. */
        val OPTIONS = mapOf(
            "cardActivityPeriods" to listOf("LAST_THIRTY_DAYS" to "16060", "LAST_SIX_MONTHS" to "16061", PeriodType.DATE_RANGE.value to "16062"),
            "cardActivityStatuses" to listOf("B" to "16063", "P" to "16064", "A" to "16065"),
            "cardActivityTypes" to listOf("ALL" to "16066", "D" to "16067", "C" to "16068")
        )
        /**
         * Pairs each selector view with the filter key its choice is stored under, both when
         * presetting and in apply.
         */
        val SELECTORS = listOf(
            R.id.periodSelector to FilterTypes.TRANSACTION_PERIOD,
            R.id.statusSelector to FilterTypes.TRANSACTION_STATUS,
            R.id.typeSelector to FilterTypes.TRANSACTION_TYPE
        )
    }
}
