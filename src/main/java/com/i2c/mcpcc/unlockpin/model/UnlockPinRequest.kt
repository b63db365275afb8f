/*
 * Request body for the unlock call, carrying only the card's reference number, which is null by
 * default.
 */
package com.i2c.mcpcc.unlockpin.model

import com.i2c.mcpcc.base.BaseModel

data class UnlockPinRequest(
        var cardReferenceNo: String? = null): BaseModel()
