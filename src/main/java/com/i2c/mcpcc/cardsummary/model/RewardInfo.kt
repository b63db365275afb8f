/*
 * Mutable, serializable holder for a reward's display texts and an integer type that starts at
 * zero.
 */
package com.i2c.mcpcc.cardsummary.model

import com.i2c.mcpcc.base.BaseModel

import java.io.Serializable

class RewardInfo: BaseModel(), Serializable {
    var title: String? = null
    var subtitle: String? = null
    var value: String? = null
    var subtitleInfo: String? = null
    var type: Int =0

    companion object {
        private const val serialVersionUID = -43571578194688468L
    }
}
