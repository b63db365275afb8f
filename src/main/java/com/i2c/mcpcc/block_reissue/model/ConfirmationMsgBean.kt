package com.i2c.mcpcc.block_reissue.model

import com.i2c.mcpcc.base.BaseModel

/** The confirmation message of a block action. */
class ConfirmationMsgBean : BaseModel()
