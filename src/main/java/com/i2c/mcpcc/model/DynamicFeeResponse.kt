package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/** The fee of a bank transfer and the days the bank takes to process it (calendar and business days). */
class DynamicFeeResponse : BaseModel() {
    var serviceFee: String? = null
    var achProcessDays: String? = null
    var achBusinessDays: String? = null
}
