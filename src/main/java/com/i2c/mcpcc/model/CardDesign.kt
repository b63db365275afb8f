package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/** A card design the card holder may pick for a new card. */
class CardDesign : BaseModel() {
    var cardDesignId: String? = null
    var cardDesignName: String? = null
}
