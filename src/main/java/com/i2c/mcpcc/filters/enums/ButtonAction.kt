package com.i2c.mcpcc.filters.enums

/** What the filter screen's done button does, kept as its tag: OK takes a picked date, APPLY applies the filters. */
enum class ButtonAction(private val tag: String) {
    BUTTON_OK("ok"),
    BUTTON_APPLY("apply");

    fun tagValue(): String = tag
}
