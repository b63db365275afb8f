package com.i2c.mcpcc.directdeposit.model

import com.i2c.mcpcc.base.BaseModel

/** A card's direct-deposit account: its number (encrypted, or plain) and routing number. */
data class DirectDepositResponse(
    var encDDAccountNo: String? = null,
    var ddAccountNo: String? = null,
    var routingNumber: String? = null
) : BaseModel()
