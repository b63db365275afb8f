package com.i2c.mcpcc.loadfundsmulticurrency.dao

import com.i2c.mcpcc.base.BaseModel

/** A way to load funds: id c (credit card), p, i, s, q, and its description. */
class PaymentType : BaseModel() {
    var id: String? = null
    var description: String? = null
}
