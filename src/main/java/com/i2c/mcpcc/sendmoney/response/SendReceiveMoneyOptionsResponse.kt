/*
 * Holds the send or receive money option strings, or null when absent.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel

data class SendReceiveMoneyOptionsResponse(
    var sendReceiveMoneyOptionsList: List<String>? = null
) : BaseModel()
