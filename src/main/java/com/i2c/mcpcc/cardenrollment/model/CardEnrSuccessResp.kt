package com.i2c.mcpcc.cardenrollment.model

import com.i2c.mcpcc.base.BaseModel

/** The card made by a card enrolment: its status, program, masked number, holder and currency. */
class CardEnrSuccessResp : BaseModel() {
    var cardStatus: String? = null
    var cardProgramId: String? = null
    var cardStatusAbrv: String? = null
    var fullMaskedCardNumber: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var currencyCode: String? = null
    var currencySymbol: String? = null
}
