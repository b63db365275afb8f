/*
 * Response model that carries BuddyDao entries in fnfAccounts, null until set.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.BuddyDao

data class UpdateResponse(
        var fnfAccounts : List<BuddyDao>? = null
) : BaseModel()
