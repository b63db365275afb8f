package com.i2c.mcpcc.billpayment.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ListResponse
import com.i2c.mobile.base.model.KeyValuePair

/** The lists asked for by name; a list not asked for stays null. */
data class MiscListOfDataResponse(
    var couponStatusList: List<KeyValuePair>? = null,
    var natureOfWorkList: MutableList<ListResponse?>? = null,
    var sourceOfFundsList: MutableList<ListResponse?>? = null
) : BaseModel()
