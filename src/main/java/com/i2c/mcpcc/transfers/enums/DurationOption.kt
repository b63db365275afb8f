package com.i2c.mcpcc.transfers.enums

/** Period options of the transfer history whose handling differs: a date range sends its from and to dates. */
enum class DurationOption(val value: String) {
    DATE_RANGE("DR")
}
