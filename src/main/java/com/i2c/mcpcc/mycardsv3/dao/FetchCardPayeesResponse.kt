package com.i2c.mcpcc.mycardsv3.dao

import com.i2c.mcpcc.base.BaseModel

/** The answer of MyCardsServices.getCardPayees (no field of it is read). */
class FetchCardPayeesResponse : BaseModel()
