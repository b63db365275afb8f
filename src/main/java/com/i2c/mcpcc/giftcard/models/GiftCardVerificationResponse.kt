/*
 * Response model for gift card verification that carries access code length, activity and
 * security-verification flags, proc options and verification fields.
 */
package com.i2c.mcpcc.giftcard.models

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ProcOptFieldList

data class GiftCardVerificationResponse(
    var accessCodeLength: String? = null,
    var allowCardActivity: String? = null,
    var enableSecurityVerification: String? = null,
    var procOpts: List<ProcOptFieldList>? = null,
    var verFields: String? = null,
) : BaseModel()
