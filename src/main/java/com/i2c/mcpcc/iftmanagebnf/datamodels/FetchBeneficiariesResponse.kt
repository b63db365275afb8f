/*
 * Carries the beneficiary list that IftManageBeneficiary draws, one button each.
 */
package com.i2c.mcpcc.iftmanagebnf.datamodels

import com.i2c.mcpcc.base.BaseModel

data class FetchBeneficiariesResponse(
    var recepiantsList: List<BeneficiaryRecepiantDao>? = null
) : BaseModel()
