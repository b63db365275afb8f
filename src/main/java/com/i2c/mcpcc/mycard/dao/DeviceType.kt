/*
 * Wraps a single nullable device type string in a data model.
 */
package com.i2c.mcpcc.mycard.dao

import com.i2c.mcpcc.base.BaseModel

data class DeviceType(var type: String? = null) : BaseModel()
