/*
 * Holds an optional cash-back promotion type string, which defaults to null.
 */
package com.i2c.mcpcc.cardsummary.model

import com.i2c.mcpcc.base.BaseModel

data class CashBackAttributes(var promotionType: String? = null):BaseModel()
