package com.i2c.mcpcc.manage_bank_account.response

import com.i2c.mcpcc.base.BaseModel

/** The link token that Plaid Link is opened with. */
class PlaidViewResponse : BaseModel() {
    var linkToken: String? = null
}
