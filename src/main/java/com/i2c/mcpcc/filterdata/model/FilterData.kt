package com.i2c.mcpcc.filterdata.model

import androidx.fragment.app.Fragment

/** What the vertical filter sheet shows: comma separated titles (message ids), filter vcs, placeholders and sources, for a screen. */
data class FilterData(
    val filterTitleIds: String?,
    val filterVcs: String?,
    val filterPlaceholders: String?,
    val filterSources: String?,
    val fragment: Fragment?
)
