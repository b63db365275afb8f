package com.i2c.mcpcc.banking.plaid.config

import com.i2c.mcpcc.utils.Methods

/** Whether bank accounts are linked through Plaid (app property "enable_plaid"); else they are added by hand. */
object PlaidFeature {
    fun isEnabled(): Boolean = Methods.isFlagEnabled(Methods.getAppProperty("enable_plaid"))
}
