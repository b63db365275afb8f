/*
 * Server reply carrying the registration fee text and whether the user is registered.
 */
package com.i2c.mcpcc.intrfndsransfer.fragments.datamodels

import com.i2c.mcpcc.base.BaseModel

data class RegistrationStatusResponse(
    var userRegFee: String? = null,
    var userRegistered: Boolean = false)
    : BaseModel()
