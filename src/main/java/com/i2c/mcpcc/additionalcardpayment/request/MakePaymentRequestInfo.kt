/*
 * Carries the fields of a make-payment request as mutable nullable strings that default to null,
 * so callers can fill them in any order. The second group holds display values such as the name,
 * bank and masked card numbers.
 */
package com.i2c.mcpcc.additionalcardpayment.request

import com.i2c.mcpcc.base.BaseModel

data class MakePaymentRequestInfo(
    var cardReferenceNo: String? = null,
    var achAccountNo: String? = null,
    var paymentType: String? = null,
    var bulkPaymentDate: String? = null,

    var fullName: String? = null,
    var fullMaskedCardNo: String? = null,
    var bankName: String? = null,
    var bankAccNo: String? = null,
    var amount: String? = null,
    var currencySymbol: String? = null,
    var currencyCode: String? = null,
    var maskedCardNo: String? = null

): BaseModel()
