package com.i2c.mcpcc.view

import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao

/** The navigation bar properties (property id -> row) last given to a BaseNavigation. */
class NavigationPropertiesManager private constructor() {
    var properties: Map<String, ViewControllerDao> = emptyMap()
        private set

    fun updateProperties(newProps: Map<String, ViewControllerDao>) {
        properties = newProps
    }

    companion object {
        private val instance = NavigationPropertiesManager()

        @JvmStatic
        fun getInstance(): NavigationPropertiesManager = instance
    }
}
