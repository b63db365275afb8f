package com.i2c.mcpcc.friendsandfamily.model

import com.i2c.mobile.base.widget.ImageWidget

/** A profile picture to fetch: the id to look up, the lookup type, the widget to draw it in and the row's item. */
class ImageRequest {
    var id: String? = null
    var widget: ImageWidget? = null
    var obj: Any? = null
    var type: String? = null
}
