/*
 * Response model for a gift card balance query: available balance, card details, a list of
 * transactions and a total transaction count.
 */
package com.i2c.mcpcc.giftcard.models

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory

data class GiftCardBalanceResponse(
    var availableBalance: String? = null,
    var cardInfo: CardDao? = null,
    var transactionHistory: List<TransactionHistory>? = null,
    var totalTransactionsCount: Int = 0
) : BaseModel()
