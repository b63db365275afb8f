/*
 * Holds transfer id, date, time and hold-flag fields as nullable strings, each defaulting to null.
 */
package com.i2c.mcpcc.interfundstransfer.response

import com.i2c.mcpcc.base.BaseModel

data class IFTResp(
    var iftTransId: String? = null,
    var transDate: String? = null,
    var transId: String? = null,
    var transTime: String? = null,
    var paymentOnHold: String? = null
) : BaseModel()
