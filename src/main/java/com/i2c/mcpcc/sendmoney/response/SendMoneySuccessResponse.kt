/*
 * Response type with no fields of its own beyond those in BaseModel.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel

class SendMoneySuccessResponse : BaseModel()
