/*
 * Maps the JSON keys EncCardno, EncCvv and EncExpiryDate onto three nullable string properties of
 * a BaseModel subclass.
 */
package com.i2c.mcpcc.mycard.dao

import com.google.gson.annotations.SerializedName
import com.i2c.mcpcc.base.BaseModel

data class FetchCardDataDao(
        @SerializedName("EncCardno")
        var encCardNo: String? = null,
        @SerializedName("EncCvv")
        var encCvv: String? = null,
        @SerializedName("EncExpiryDate")
        var encExpiryDate: String? = null
) : BaseModel()
