package com.i2c.mcpcc.filters.callbacks

import java.util.concurrent.ConcurrentHashMap

/** Told the filters chosen on a filter screen (filter key -> choice); null when nothing changed. */
interface CardSelectionListener {
    fun onDataSelected(selectedData: ConcurrentHashMap<String, Any>?)
}
