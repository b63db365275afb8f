/*
 * Holds three optional string flags for showing a card's expiry, CVV and number; the class is
 * serializable.
 */
package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

import java.io.Serializable

data class CardViewDetailsDao(
    var showExpiry: String? = null,
    var showCvv: String? = null,
    var showCard: String? = null
) : BaseModel(), Serializable {
    companion object {
        private const val serialVersionUID = -4138166675489505839L
    }
}
