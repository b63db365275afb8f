package com.i2c.mcpcc.model

import java.io.Serializable

/** The statement figures of a credit card (CardDao.creditCardStatementVo), as the server sends them. */
class CreditCardStatementVo : Serializable {
    var outStandingLedgerBalance: String? = null
}
