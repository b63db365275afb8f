/*
 * Holds exchange rate, fee and amount figures as nullable strings, not as numbers.
 */
package com.i2c.mcpcc.interfundstransfer.response

import com.i2c.mcpcc.base.BaseModel

data class VerifyIFT(
    var exchangeRate: String? = null,
    var fee: String? = null,
    var totalDebitAmount: String? = null,
    var transferAmount: String? = null
) : BaseModel()
