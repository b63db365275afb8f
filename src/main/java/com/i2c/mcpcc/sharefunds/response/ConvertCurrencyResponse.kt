package com.i2c.mcpcc.sharefunds.response

import com.google.gson.annotations.SerializedName
import com.i2c.mcpcc.base.BaseModel

/** The rate from the currency the amount is entered in to the other card's currency. */
class ConvertCurrencyResponse(@SerializedName("EXCH_RATE") var eXCH_RATE: String? = null) : BaseModel()
