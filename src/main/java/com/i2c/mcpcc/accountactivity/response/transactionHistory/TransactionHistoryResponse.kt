package com.i2c.mcpcc.accountactivity.response.transactionHistory

import com.i2c.mcpcc.base.BaseModel

/** A row of a card's transaction history (CardApiService.getTransactions). */
class TransactionHistoryResponse : BaseModel() {
    /** signed: a debit is negative */
    var amount: String? = null
    var messageTypeIdentifier: String? = null
    var transactionDate: String? = null
    var description: String? = null
}
