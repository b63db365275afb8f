/*
 * Gives BottomOptionsAdapter rows their grid width: view type 0 spans both columns of the grid,
 * and view type 1 spans one.
 */
package com.i2c.mcpcc.cardsummary.fragments

import androidx.recyclerview.widget.GridLayoutManager
import com.i2c.mcpcc.cardsummary.adapters.BottomOptionsAdapter

class BottomOptionsSpanSizeLookup(private val adapter: BottomOptionsAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (adapter.getItemViewType(position)) {
            0 -> 2
            1 -> 1
            else -> -1
        }
    }

 }
