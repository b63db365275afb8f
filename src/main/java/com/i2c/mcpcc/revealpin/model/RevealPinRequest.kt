/*
 * Request model with cardReferenceNo and audioRequired, both defaulted, so a no-argument instance
 * means no card and no audio.
 */
package com.i2c.mcpcc.revealpin.model

import com.i2c.mcpcc.base.BaseModel

data class RevealPinRequest(
    var audioRequired: Boolean = false,
    var cardReferenceNo: String? = null
) : BaseModel()
