/*
 * A payment purpose a beneficiary takes: its code and description.
 */
package com.i2c.mcpcc.iftmanagebnf.datamodels

import com.i2c.mcpcc.base.BaseModel

data class PurposeOfPayment(
    var code: String? = null,
    var description: String? = null
) : BaseModel()
