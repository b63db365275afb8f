package com.i2c.mcpcc.creditpayment.model

import com.i2c.mcpcc.base.BaseModel

/** What a card payment may be made from (bank accounts) and for (amount options). */
class MakePaymentResponse : BaseModel() {
    /** "Y": only verified bank accounts; none may be added here */
    var showVerifiedBankAccounts: String? = null
    var achAccountsList: MutableList<AchAccountsList>? = null
    /** "Y": the bulk payment has terms and conditions to accept */
    var showTrmCndtionsBulkPmt: String? = null
    var paymentAmountOptionsList: List<PaymentAmountOption?>? = null
}

/** An amount a payment may be for: its key (e.g. "C" current balance) and its text. */
class PaymentAmountOption : BaseModel() {
    var amountKey: String? = null
    var amountValue: String? = null
}
