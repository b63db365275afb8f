package com.i2c.mcpcc.filterpanel.enums

/** Tags of the panes of a period filter page. */
enum class ViewTag(private val tag: String) {
    TRANSACTION_VIEW("transactionView"),
    DATE_RANGE_VIEW("dateRangeView"),
    DATE_RANGE_SELECTOR_VIEW("dateRangeSelectorView");

    fun tagValue(): String = tag
}
