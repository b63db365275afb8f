/*
 * Holds a service fee as nullable text, defaulting to null.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel

data class ServiceFeeResponse(
        var serviceFee: String? = null
) : BaseModel()
