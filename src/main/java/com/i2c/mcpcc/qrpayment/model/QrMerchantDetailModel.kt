package com.i2c.mcpcc.qrpayment.model

import com.i2c.mcpcc.base.BaseModel

/**
 * Wraps optional stakeholder details; as a plain class it gets no generated equals or copy.
 */
class QrMerchantDetailModel(var stakeholderInfo: StakeHolderInfo? = null) : BaseModel()
