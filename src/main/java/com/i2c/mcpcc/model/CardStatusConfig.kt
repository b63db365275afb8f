package com.i2c.mcpcc.model

/** The colours a card status is shown in (Methods.getCardStatusConfigs). */
class CardStatusConfig(val borderColor: String?, val bgColor: String?)
