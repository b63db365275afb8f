package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel

/** A profile picture as the server sends it: the image bytes. */
class ProfileImageDao : BaseModel() {
    var imageData: ByteArray? = null
}
