package com.i2c.mcpcc.autoreload.response

import com.i2c.mcpcc.base.BaseModel

/** A verified bank account of the user's: its serial number, nickname and masked account number. */
class ReloadBankDAO : BaseModel() {
    var accountSerialNo: String? = null
    var accountNickName: String? = null
    var maskedAccountNo: String? = null
}
