package com.i2c.mcpcc.sendpin.model

import com.i2c.mcpcc.base.BaseModel

/** The card whose PIN the server sends to the card holder. */
data class SendPinRequest(
        var cardReferenceNo: String? = null) : BaseModel()
