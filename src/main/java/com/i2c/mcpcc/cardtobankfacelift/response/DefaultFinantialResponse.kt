/*
 * Carries a transfer result as nullable strings: status, transaction and transfer ids, and whether
 * approval is pending.
 */
package com.i2c.mcpcc.cardtobankfacelift.response

import com.i2c.mcpcc.base.BaseModel

data class DefaultFinantialResponse(var status: String? = null,
                                    var transId: String? = null,
                                    var isApprovalPending: String? = null,
                                    var transferId: String? = null) : BaseModel()
