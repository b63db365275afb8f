/*
 * Wraps a nullable list of SocialMediaContact entries, null by default.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel

data class SocialMediaContactResponse(
        var socialMedialContactsList: List<SocialMediaContact>? = null
) : BaseModel()
