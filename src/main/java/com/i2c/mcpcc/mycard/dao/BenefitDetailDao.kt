/*
 * Plain serializable model of one benefit, nesting its deposit funds summary.
 */
package com.i2c.mcpcc.mycard.dao

import com.i2c.mcpcc.base.BaseModel
import java.io.Serializable

data class BenefitDetailDao(
    var agency: String? = null,
    var benefitName: String? = null,
    var ddaFundsInfo: DdaFundsInfoDao? = null,
    var enrolledOn: String? = null
) : BaseModel(), Serializable {
    companion object {
        /**
         * Changing this value breaks deserialization of previously serialized instances.
         */
        private const val serialVersionUID = -6523513316844701085L
    }
}
