/*
 * Holds one contact-us subject option: its description, id, key and value texts, an optional
 * hidden-field name, and two flags that default to false.
 */
package com.i2c.mcpcc.contactus.response

import androidx.annotation.Keep
import com.i2c.mcpcc.base.BaseModel

@Keep
data class ContactUsSubject(var description: String? = null,
                            var fileDta: Boolean = false,
                            var hideField:String? = null,
                            var id: String? = null,
                            var key: String? = null,
                            var showOtherOption: Boolean = false,
                            var value: String? = null) : BaseModel()
