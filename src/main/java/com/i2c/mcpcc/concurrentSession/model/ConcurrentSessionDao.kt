/*
 * Describes one session as a data class whose every property is nullable yet has a default (empty
 * string, false or a new UserAgentBeanDao), so a no-argument call builds a complete record, and
 * equals and copy cover all of them.
 */
package com.i2c.mcpcc.concurrentSession.model

import com.i2c.mcpcc.base.BaseModel
import java.io.Serializable

data class ConcurrentSessionDao(
        var action: String? = "",
        var appId: String? = "",
        var imeiNo: String? = "",
        var isForcedloggedOut: String? = "",
        var isloggedIn: String? = "",
        var loginDate: String? = "",
        var loginSerialNo: String? = "",
        var loginTime: String? = "",
        var logoutDate: String? = "",
        var logoutTime: String? = "",
        var mobileAppId: String? = "",
        var nodeIP: String? = "",
        var sessionId: String? = "",
        var userId: String? = "",
        var uuId: String? = "",
        var sessionSerialNo: String? = "",
        var actionMenuVisible: Boolean? = false,
        var userAgentBean: UserAgentBeanDao? = UserAgentBeanDao()
) : BaseModel(), Serializable {

    companion object {
        /**
         * Changing this fixed value makes earlier serialized instances fail to deserialize.
         */
        private const val serialVersionUID = 145335345L
    }
}
