/*
 * Carries transfer settings such as currency exchange, supplementary-card blocking, expiry and
 * limits, all kept as nullable strings.
 */
package com.i2c.mcpcc.interfundstransfer.response

import com.i2c.mcpcc.base.BaseModel

data class IntrFundsTransferData(
    var allowCurrencyExchange: String? = null,
    var blockTransFromSuppCard: String? = null,
    var iftTransferExpireTime: String? = null,
    var maxTransferLimitFraudParam: String? = null,
    var showComments: String? = null
) : BaseModel()
