/*
 * A Picasso callback for one friend row: on success it redraws the loaded picture as a circle, and
 * on error it shows the circular ic_user.
 */
package com.i2c.mcpcc.sendmoney.adapter

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.util.BaseMethods
import com.squareup.picasso.Callback
import androidx.core.graphics.drawable.toBitmap

class SocialMediaImageCallback constructor(private val holder: FriendListAdapter.SocialMediaContactViewHolder, private val adapter: FriendListAdapter)
    : Callback {

    override fun onSuccess() {
        // Reads back the drawable Picasso just placed; if there is none, null is passed on.
        val bitmap = holder.img.imageView.drawable?.toBitmap()
            holder.img.setBitmapImageCircular(bitmap)
    }

    override fun onError() {
        holder.img.setBitmapImageCircular(
            BaseMethods.getBitmapFromVectorDrawable(
                adapter.context,
                R.drawable.ic_user
            )
        )
    }

}
