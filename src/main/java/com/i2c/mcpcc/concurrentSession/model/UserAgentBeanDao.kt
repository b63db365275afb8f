/*
 * Holds a browser user agent, login IP and OS version, each defaulting to an empty string.
 */
package com.i2c.mcpcc.concurrentSession.model

import com.i2c.mcpcc.base.BaseModel
import java.io.Serializable

data class UserAgentBeanDao(
        var browserUserAgent: String? = "",
        var loginIp: String? = "",
        var osVersion: String? = "") : BaseModel(), Serializable {

    companion object {
        private const val serialVersionUID = -6955828632834350166L
    }
}
