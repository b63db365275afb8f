package com.i2c.mcpcc.model

import java.io.Serializable

/** One annual percentage rate of a credit card statement (CreditCardStatementVo.applicableAprsList). */
class ApplicableApr : Serializable {
    var aprName: String = ""
    var aprValue: String? = null
}
