package com.i2c.mcpcc.suplementrycard.response

import com.i2c.mcpcc.base.BaseModel

/** A shipping method for a new card (key) and its postage fee. */
class FetchPostageFeeDao : BaseModel() {
    var key: String? = null
    var value: String? = null
    var fee: String? = null
}
