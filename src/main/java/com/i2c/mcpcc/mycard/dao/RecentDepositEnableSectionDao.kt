/*
 * Models a direct deposit section: an on flag plus a nested DirectDepositDao read from the
 * DDResponse key.
 */
package com.i2c.mcpcc.mycard.dao

import com.google.gson.annotations.SerializedName
import com.i2c.mcpcc.base.BaseModel

/**
 * isDirectDepositOn starts as false, yet an explicit JSON null still sets it to null.
 */
data class RecentDepositEnableSectionDao(
        @SerializedName("DirectDepositOn")
        var isDirectDepositOn: Boolean? = false,
        @SerializedName("DDResponse")
        var dDResponse: DirectDepositDao? = null
) : BaseModel() {

    companion object {
        const val DIRECT_DEPOSIT_TASK = "m_DDStatement"
    }
}
