/*
 * Holds four optional lookup lists of ListResponse entries: country states, company roles,
 * industry types and business types. Each list is null until it is set.
 */
package com.i2c.mcpcc.businessinformation.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.response.ListResponse

data class SecureMiscListResponse(
    var countryStateList: List<ListResponse>? = null,
    var companyRolesList: List<ListResponse>? = null,
    var industryTypesList: List<ListResponse>? = null,
    var businessTypesList: List<ListResponse>? = null
) : BaseModel()
