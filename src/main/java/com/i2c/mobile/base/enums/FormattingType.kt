package com.i2c.mobile.base.enums

import com.i2c.mobile.base.cache.CacheManager

/** Formatting of phone numbers with the country dial codes. */
enum class FormattingType(val value: String) {
    PHONE_NUMBER("phone");

    companion object {
        /** True when the app property "formatting_type" names a formatting (e.g. "phone"). */
        fun doFormatting(): Boolean {
            val type = CacheManager.getInstance().appProperties?.get("formatting_type")
            return values().any { it.value.equals(type, ignoreCase = true) }
        }
    }
}
