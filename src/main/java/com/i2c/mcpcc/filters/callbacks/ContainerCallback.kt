package com.i2c.mcpcc.filters.callbacks

/** A filter page that the filter screen's back button returns to its previous pane. */
interface ContainerCallback {
    fun onDataChanges()
}
