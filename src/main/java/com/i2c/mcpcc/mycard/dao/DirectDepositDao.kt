/*
 * One direct deposit record: amount, date and isPositiveVal are all kept as strings, so callers
 * must parse them themselves.
 */
package com.i2c.mcpcc.mycard.dao

import com.i2c.mcpcc.base.BaseModel

data class DirectDepositDao(
    var amount: String? = null,
    var cardNo: String? = null,
    var effectiveDate: String? = null,
    var description: String? = null,
    var currencyCode: String? = null,
    var currencySymbol: String? = null,
    var status: String? = null,
    var isPositiveVal: String? = null
) : BaseModel()
