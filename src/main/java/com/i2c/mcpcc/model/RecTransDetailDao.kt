package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/** What a recurring transfer has done so far: its runs, failures and amounts. */
class RecTransDetailDao : BaseModel() {
    var count: String? = null
    var failedCount: String? = null
    var successAmount: String? = null
    var failedAmount: String? = null
    var firstTransDate: String? = null
    var lastTransDate: String? = null
}
