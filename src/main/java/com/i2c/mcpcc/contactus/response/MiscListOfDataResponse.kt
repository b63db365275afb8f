/*
 * Carries the optional list of contact-us subjects.
 */
package com.i2c.mcpcc.contactus.response

import androidx.annotation.Keep
import com.i2c.mcpcc.base.BaseModel

@Keep
 data class MiscListOfDataResponse(var contactUsSubjectList: List<ContactUsSubject>? = null
) : BaseModel()
