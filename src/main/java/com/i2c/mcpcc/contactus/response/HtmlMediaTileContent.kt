/*
 * Wraps one optional string of media tile content.
 */
package com.i2c.mcpcc.contactus.response

import androidx.annotation.Keep
import com.i2c.mcpcc.base.BaseModel

@Keep
data class HtmlMediaTileContent(var mediaTileContent: String? = null) : BaseModel()
