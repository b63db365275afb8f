/*
 * Describes a payment stakeholder: currency code and symbol, masked card number, name, and whether
 * a tip may be added, which is false by default.
 */
package com.i2c.mcpcc.qrpayment.model

import com.i2c.mcpcc.base.BaseModel

data class StakeHolderInfo(
        var currencyCode: String? = null,
        var currencySymbol: String? = null,
        var maskedCardNo: String? = null,
        var stakeHolderName: String? = null,
        var isTipAmountAllowed: Boolean = false
) : BaseModel()
