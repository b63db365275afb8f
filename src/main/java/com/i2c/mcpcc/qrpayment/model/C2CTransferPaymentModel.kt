/*
 * Holds a completed transfer's Base64 QR image and its transaction and transfer IDs; all of them
 * are nullable.
 */
package com.i2c.mcpcc.qrpayment.model

import com.i2c.mcpcc.base.BaseModel

data class C2CTransferPaymentModel(
        var qrImage: String? = null,
        var transactionId:String? = null,
        var transferId:String?= null
) : BaseModel()
