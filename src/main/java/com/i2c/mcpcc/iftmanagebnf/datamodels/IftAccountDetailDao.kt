package com.i2c.mcpcc.iftmanagebnf.datamodels

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ProcOptFieldList

/** The fields the server asks for to edit a beneficiary. */
data class IftAccountDetailDao(
    var recepiantProcList: MutableList<ProcOptFieldList> = ArrayList()
) : BaseModel()
