package com.i2c.mobile.base.selector.callback;

import com.i2c.mobile.base.model.KeyValuePair;

import java.util.List;

/** Receives a selector data set once it is loaded. */
public interface DataFetcherCallback {
    void onDataFetched(List<KeyValuePair> data);
}
