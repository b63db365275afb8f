package com.i2c.mcpcc.loadfunds.model

/** What the load funds module reports to the module that opened it. */
class LoadFundsConfirmation {
    var isLoadSuccessful: Boolean = false
}
