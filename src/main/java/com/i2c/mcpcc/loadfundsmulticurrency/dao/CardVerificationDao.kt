package com.i2c.mcpcc.loadfundsmulticurrency.dao

import com.i2c.mcpcc.base.BaseModel

/** A card number pattern and the card type (brand) that numbers matching it belong to. */
class CardVerificationDao : BaseModel() {
    var creditCardNoRegex: String? = null
    var creditCardType: String? = null
}
