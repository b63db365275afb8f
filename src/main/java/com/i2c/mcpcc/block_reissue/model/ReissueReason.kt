package com.i2c.mcpcc.block_reissue.model

import com.i2c.mcpcc.base.BaseModel

/** A reason the card holder may give for a reissue, with the reissue option it maps to. */
class ReissueReason : BaseModel() {
    var reissueReasonId: String? = null
    var reissueOptionId: String? = null
    var reissueReasonDesc: String? = null
}
