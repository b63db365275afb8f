package com.i2c.mcpcc.manage_bank_account.response

import com.i2c.mcpcc.base.BaseModel

/** The fees of a payment from a bank account: the service fee, and those of an ACH and a bank-to-card transfer. */
class ConfirmationMsgModel : BaseModel() {
    var serviceFee: String? = null
    var serviceFeeAch: String? = null
    var serviceFeeB2C: String? = null
}
