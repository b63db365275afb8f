package com.i2c.mcpcc.listeners.transaction

/** Told when a transaction row of a list is selected. */
interface TransSelectedCallback {
    fun onTransSelected()
}
