package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/** A cheque image: its name (value) and its bytes. */
class Chequedepositattachmentdata : BaseModel() {
    var value: String? = null
    var fileDta: ByteArray? = null
}
