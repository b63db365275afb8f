package com.i2c.mcpcc.sharefunds.response

import com.i2c.mcpcc.base.BaseModel

/** The id of the transfer made or changed. */
class C2CResponse(var transId: String? = null) : BaseModel()
