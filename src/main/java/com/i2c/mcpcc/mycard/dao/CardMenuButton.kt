/*
 * Nullable string fields describe one card menu entry, and every property defaults to null, so
 * partial construction is allowed.
 */
package com.i2c.mcpcc.mycard.dao

import com.i2c.mcpcc.base.BaseModel

data class CardMenuButton(
    var parentCardType: String? = null,
    var widgetId: String? = null,
    var menuName: String? = null,
    var imgId: String? = null,
    var cardType: String? = null,
    var vcId: String? = null,
    var taskId: String? = null,
    var menuUniqueTag: String? = null
) : BaseModel()
