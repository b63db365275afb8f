/*
 * Response model that carries the searched users as a list of SearchFnFDao entries, null until
 * set.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.friendsandfamily.SearchFnFDao

data class SearchedBuddiesResponse(
        var userList : List<SearchFnFDao>? = null
) : BaseModel()
