package com.i2c.mcpcc.creditpayment.model

import com.i2c.mcpcc.base.BaseModel

/** A bank account a payment may come from; a new one shows its last four digits masked. */
class AchAccountsList(var achSrNo: String? = null, var bankLast4No: String? = null, var bankName: String? = null) : BaseModel() {
    var bankAccountNo: String = "****" + (bankLast4No ?: "")
}
