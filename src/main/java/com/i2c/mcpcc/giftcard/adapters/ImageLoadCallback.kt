/*
 * Picasso callback that, when an icon fails to load, sets the row's transaction type image back to
 * the default transactions drawable; a successful load is left unchanged.
 */
package com.i2c.mcpcc.giftcard.adapters

import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.ImageWidget
import com.squareup.picasso.Callback

class ImageLoadCallback internal constructor(private val holder: RecyclerView.ViewHolder) : Callback {
    override fun onSuccess() {}
    override fun onError() {
        (holder as GiftCardActivityAdapter.GiftCardActivityViewHolder).imgTransactionType?.widgetView?.let {
            (it as? ImageWidget)?.setImageResource(R.drawable.ic_othertransactions)
        }
    }

}
