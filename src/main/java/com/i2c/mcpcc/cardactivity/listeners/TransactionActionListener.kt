package com.i2c.mcpcc.cardactivity.listeners

import com.i2c.mcpcc.listeners.transaction.TransSelectedCallback

/** The actions a card activity screen takes on its transactions: select one, open its dispute. */
interface TransactionActionListener : TransSelectedCallback {
    fun openDisputeDetail(caseId: String, transId: String)
}
