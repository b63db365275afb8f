/*
 * Carries the benefit recipient details as a nullable list whose entries may themselves be null.
 */
package com.i2c.mcpcc.mycard.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.mycard.dao.BenefitDetailDao

/** The answer of BenefitService.getRecipientDetails. */
class BenefitDetailResponse : BaseModel() {
    var listBenefitRecipientDetail: List<BenefitDetailDao?>? = null
}
