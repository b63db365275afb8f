package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/** One page of a card's send-money history and the number of transfers in all pages. */
class SendMoneyHistoryResponse(
    var sendReceiveMoneyResObjList: List<SendReceiveMoneyHistoryDAO>? = null,
    var transTotalCount: Int = 0
) : BaseModel()
