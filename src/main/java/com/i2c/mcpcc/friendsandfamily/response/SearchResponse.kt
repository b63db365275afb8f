/*
 * Wraps a single nullable list of BuddyDao users, null by default.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.BuddyDao

data class SearchResponse(var userList: List<BuddyDao>? = null) : BaseModel()
