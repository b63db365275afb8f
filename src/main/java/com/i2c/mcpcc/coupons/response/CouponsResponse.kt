/*
 * Response model holding an optional list of coupon details and a page size.
 */
package com.i2c.mcpcc.coupons.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.coupons.model.CouponDetail

data class CouponsResponse(var coupons: List<CouponDetail>?
    , var pageSize: String? = null) : BaseModel()
