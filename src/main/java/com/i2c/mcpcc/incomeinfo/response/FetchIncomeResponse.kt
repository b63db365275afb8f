package com.i2c.mcpcc.incomeinfo.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ProcGroup

/** The user's income fields, in their groups. */
data class FetchIncomeResponse(var listProcFieldsBean: MutableList<ProcGroup>? = null) : BaseModel()
