/*
 * Bundles a nullable BuddyDao list with two MiscBuddyParamBean parameter sets, all null by
 * default.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.BuddyDao

data class FnfAccountsResponse(
        var fnfAccounts: List<BuddyDao>? = null,
        var externalFNFParameters: MiscBuddyParamBean? = null,
        var miscParameters: MiscBuddyParamBean? = null
) : BaseModel()
