package com.i2c.mcpcc.manage_profile.models

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ProcGroup

/** The user's profile fields, in their groups. */
data class UserProfileInfo(var listProcFieldsBean: List<ProcGroup>? = null) : BaseModel()
