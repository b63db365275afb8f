package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/**
 * A send-money transfer: paymentRefIdType is how the recipient was named (M mobile, E e-mail,
 * F Facebook), transferType S (sent) or R (received).
 */
class SendReceiveMoneyHistoryDAO(
    var debitTraceAuditNo: Long? = null,
    var paymentRefIdType: String? = null,
    var transferType: String? = null,
    var recFirstName: String? = null,
    var recLastName: String? = null,
    var senderFirstName: String? = null,
    var senderLastName: String? = null,
    var transferTo: String? = null,
    var transferTypeDesc: String? = null,
    var transferStatus: String? = null,
    var transferStatusDesc: String? = null,
    var transferAmount: String? = null,
    var transferDate: String? = null,
    var reclaimAvailable: Boolean? = null
) : BaseModel()
