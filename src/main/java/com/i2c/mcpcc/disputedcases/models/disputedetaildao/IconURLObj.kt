package com.i2c.mcpcc.disputedcases.models.disputedetaildao

import com.i2c.mcpcc.base.BaseModel

/** The icon of a transaction, as a file on the server (its name and the key of its URL). */
class IconURLObj : BaseModel() {
    var fileName: String? = null
    var uniqueUrlMakeKey: String? = null
}
