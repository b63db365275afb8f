package com.i2c.mcpcc.cardactivity.enums

/** Transaction periods that are not a fixed span: DATE_RANGE means the chosen from and to dates. */
enum class PeriodType(val value: String) {
    DATE_RANGE("DATE_RANGE")
}
