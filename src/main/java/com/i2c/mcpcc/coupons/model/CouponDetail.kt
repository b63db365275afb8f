/*
 * Holds one coupon's details as a data class on top of BaseModel. It has 22 properties: 21 are
 * nullable strings and showActionButtons is a nullable Boolean. Dates, amounts and ids stay as raw
 * text, so this class does no parsing or checking. Every property defaults to null, so an instance
 * can be built with no arguments or with any subset of fields.
 */
package com.i2c.mcpcc.coupons.model

import com.i2c.mcpcc.base.BaseModel

/**
 * The properties are var, and equals, hashCode and copy use all of them, so changing a field after
 * the object is stored in a hash-based collection changes its hash.
 */
data class CouponDetail (var accExpPeriodType : String? = null,
                    var accExpPeriodValue : String? = null,
                         var accepDeclineDate : String? = null,
                         var cardSrno : String? = null,
                         var couponCurrency : String? = null,
                         var couponDesc : String? = null,
                         var couponEffectDate : String? = null,
                         var couponExpDate : String? = null,
                         var couponExpDesc : String? = null,
                         var couponExpiryDate : String? = null,
                         var couponStatus : String? = null,
                         var couponStatusDesc : String? = null,
                         var couponValue : String? = null,
                         var cpUsedValue : String? = null,
                         var dfltAge : String? = null,
                         var dfltBasis : String? = null,
                         var moreInfoLink : String? = null,
                         var pwPrgCouponId : String? = null,
                         var pwPrgDesc : String? = null,
                         var pwPrgId : String? = null,
                         var showActionButtons : Boolean? = null,
                         var termsNCondition : String? = null) : BaseModel()
