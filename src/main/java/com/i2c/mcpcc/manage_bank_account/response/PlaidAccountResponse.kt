package com.i2c.mcpcc.manage_bank_account.response

import com.i2c.mcpcc.base.BaseModel

/** A bank account linked through Plaid: its ACH serial number on the server, bank name, account name and last digits. */
class PlaidAccountResponse : BaseModel() {
    var achSrNo: String? = null
    var bankName: String? = null
    var accountName: String? = null
    var bankLast4No: String? = null
}
