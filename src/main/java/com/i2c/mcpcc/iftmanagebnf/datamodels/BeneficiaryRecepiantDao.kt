package com.i2c.mcpcc.iftmanagebnf.datamodels

import com.i2c.mcpcc.base.BaseModel

/** A beneficiary of inter-funds transfers: the account the money goes to and the purposes it takes. */
data class BeneficiaryRecepiantDao(
    var recipientSrNo: String = "",
    var accountTitle: String? = null,
    var maskedAccountNo: String? = null,
    var currencyCode: String? = null,
    var currencySymbol: String? = null,
    var purposeOfPaymentList: MutableList<PurposeOfPayment>? = null,
    /** the serial number of the beneficiary's country */
    var ccSrNo: String = "",
    /** the country's name */
    var desc: String? = null
) : BaseModel()
