package com.i2c.mcpcc.mycard.adapters

import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

@SuppressWarnings("All")
class CustomRecyclerViewDivider(private val mDivider: Drawable?) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a drawable, no dividers are drawn.
        if (mDivider == null) return
        // calculating the left and the right side of the divider
        // based on the recyclerviews padding
        val left = parent.paddingLeft
        // The divider spans the width inside the RecyclerView's horizontal padding.
        val right = parent.width - parent.paddingRight

        // loop through all items of the recyclerview
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // calculating the top and bottom
            // based on the views bottom + bottom margin
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Each divider is drawn under a visible child, starting below its bottom margin. With
            // bottom 200, margin 8 and intrinsic height 2, it covers 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider.intrinsicHeight
            // set these bounds to the divider
            mDivider.setBounds(left, top, right, bottom)
            // let the divider draw itself on the canvas(recyclerview)
            mDivider.draw(canvas)
        }
    }
}
