/*
 * Wraps an optional list of key and value beans, null when no list is set.
 */
package com.i2c.mcpcc.cardtobankfacelift.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean

data class MiscListOfDataResponse(var frequencyDataList: List<FrequecyListBean>? = null) : BaseModel()
