package com.i2c.mobile.base.repository.database.utils

import com.i2c.mobile.base.manager.AppManager

/**
 * Reads of the downloaded configuration (kept in memory by AppManager.getConfigManager(); no
 * database behind it despite the name).
 */
class RoomDataBaseUtil {
    companion object {
        /** The message text of an id; "" when missing (as BaseMethods.getMessages). */
        fun getMessageText(messageId: String?): String =
            AppManager.getConfigManager().getMessage(messageId) ?: ""

        /** widgetKey -> property id -> value of a vc; an empty map when it has none. */
        fun getVcPropertiesMapAwait(vcId: String?): MutableMap<String, MutableMap<String, String>> =
            copy(AppManager.getConfigManager().getVCProperties(vcId))

        /** As getVcPropertiesMapAwait; a fresh copy the caller may change. */
        fun getVcPropertiesMap(vcId: String?): MutableMap<String, MutableMap<String, String>> =
            copy(AppManager.getConfigManager().getVCProperties(vcId))

        /** An app property by name; null when not set. */
        fun getAppProperty(name: String?): String? =
            if (name == null) null else AppManager.getCacheManager().appProperties?.get(name)

        private fun copy(props: Map<String, Map<String, String>>): MutableMap<String, MutableMap<String, String>> {
            val result = LinkedHashMap<String, MutableMap<String, String>>()
            for ((key, value) in props) result[key] = LinkedHashMap(value)
            return result
        }
    }
}
