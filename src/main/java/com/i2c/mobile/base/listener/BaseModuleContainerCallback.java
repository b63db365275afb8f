package com.i2c.mobile.base.listener;

/**
 * The module container's store of widget shared data: values kept here under a key are what
 * widgets whose data source names that key show.
 */
public interface BaseModuleContainerCallback {
    void addWidgetSharedData(String key, String value);

    String getWidgetSharedData(String key);

    void removeWidgetSharedData(String key);

    void clearSharedData();
}
