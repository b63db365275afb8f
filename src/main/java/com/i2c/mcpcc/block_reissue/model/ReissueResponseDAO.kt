package com.i2c.mcpcc.block_reissue.model

import com.i2c.mcpcc.base.BaseModel

/** The reissued card: its serial number, and the new and old expiry dates (encrypted). */
class ReissueResponseDAO : BaseModel() {
    var cardSrNo: String? = null
    var newExpiry: String? = null
    var expiryDate: String? = null
}
