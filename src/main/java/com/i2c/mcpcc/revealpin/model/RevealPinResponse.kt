/*
 * Response model holding the PIN as encPin or pin, pinDispTimeSecconds as a string and optional
 * pinAudio bytes; every field defaults to null.
 */
package com.i2c.mcpcc.revealpin.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.i2c.mcpcc.base.BaseModel

@JsonIgnoreProperties
data class RevealPinResponse(
    var encPin: String? = null,
    var pin: String? = null,
    var pinDispTimeSecconds: String? = null,
    var pinAudio: ByteArray? = null
) : BaseModel()
