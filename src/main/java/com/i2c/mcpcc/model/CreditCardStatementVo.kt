/*
 * Holds a credit card's statement figures as the server sends them: each balance, limit, amount
 * and date is text a caller must parse, and the rates come as ApplicableApr name and value pairs.
 */
package com.i2c.mcpcc.model

import java.io.Serializable

/** The statement figures of a credit card (CardDao.creditCardStatementVo), as the server sends them. */
class CreditCardStatementVo : Serializable {
    var outStandingLedgerBalance: String? = null
    var statementBalance: String? = null
    var currentCharges: String? = null
    var pstTotCredits: String? = null
    var pstTotPayments: String? = null
    var creditLimit: String? = null
    var availableCreditLimit: String? = null
    var availableActualCreditLimit: String? = null
    var cashAdvanceBalance: String? = null
    var cashAdvanceLimit: String? = null
    var availableCashAdvanceLimit: String? = null
    var minimumPaymentAmount: String? = null
    var paymentDueDate: String? = null
    var lastPaymentReceivedAmount: String? = null
    var lastPaymentReceiveDate: String? = null
    /**
     * Null until set, so a caller must handle a missing rate list.
     */
    var applicableAprsList: List<ApplicableApr>? = null
}
