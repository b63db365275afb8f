package com.i2c.mobile.base.selector.callback;

import com.i2c.mobile.base.model.KeyValuePair;

/** Told which item of a selector list was picked. */
public interface DataSelectorCallback {
    void onDataSelected(KeyValuePair data);
}
