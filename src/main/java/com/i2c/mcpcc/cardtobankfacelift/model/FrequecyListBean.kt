/*
 * Holds one nullable key and value pair; MiscListOfDataResponse carries lists of these.
 */
package com.i2c.mcpcc.cardtobankfacelift.model

import com.i2c.mcpcc.base.BaseModel

data class FrequecyListBean(var key: String? = null,
                            var value: String? = null) : BaseModel()
