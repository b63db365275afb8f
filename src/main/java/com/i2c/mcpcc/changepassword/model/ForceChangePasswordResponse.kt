package com.i2c.mcpcc.changepassword.model

import com.i2c.mcpcc.base.BaseModel

/** Answer of a forced password change: loginRequired "Y" when the user must sign in again. */
class ForceChangePasswordResponse : BaseModel() {
    var loginRequired: String? = null
}
