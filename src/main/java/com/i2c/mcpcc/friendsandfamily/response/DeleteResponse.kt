/*
 * Carries an optional list of BuddyDao entries, null unless set.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.BuddyDao

data class DeleteResponse(
        var fnfAccounts: List<BuddyDao>? = null
) : BaseModel()
