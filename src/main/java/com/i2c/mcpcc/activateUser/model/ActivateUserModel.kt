/*
 * Carries a nullable response and rate, both null by default, on top of BaseModel.
 */
package com.i2c.mcpcc.activateUser.model

import com.i2c.mcpcc.base.BaseModel

data class ActivateUserModel(
    var response: String? = null,
    var rate: String? = null
):BaseModel()
