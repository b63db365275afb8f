/*
 * Holds a string verification flag and an optional ProcOptFieldList parameter list, both
 * defaulting to null.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ProcOptFieldList

data class CheckBuddyInfoResponse(
        var isVerificationRequired: String? = null,
        var verificationParams: List<ProcOptFieldList>? = null
) : BaseModel()
