package com.i2c.mcpcc.config.keys.menu

/** The widget key (in a screen's properties) of a card option button, by card type letter. */
object CardMenuKeys {
    @JvmStatic
    fun getWidgetId(cardType: String): String = "btnCardOption_$cardType"
}
