/*
 * Deposit totals and dates are held as unparsed strings, all null by default.
 */
package com.i2c.mcpcc.mycard.dao

import com.i2c.mcpcc.base.BaseModel

data class DdaFundsInfoDao(
    var lastDeposit: String? = null,
    var lastDepositDate: String? = null,
    var totalDeposit: String? = null
) : BaseModel()
