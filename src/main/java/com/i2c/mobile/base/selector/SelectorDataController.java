package com.i2c.mobile.base.selector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.callback.DataFetcherCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies selector data sets by name (a widget's DATA_SOURCE): the list kept under that name in
 * CacheManager's selector data sets, or an empty list. The result arrives on the main thread
 * after the call returns.
 */
public final class SelectorDataController {
    private static final SelectorDataController INSTANCE = new SelectorDataController();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SelectorDataController() {
    }

    public static SelectorDataController getInstance() {
        return INSTANCE;
    }

    public void getData(Context context, String dataSource, DataFetcherCallback callback) {
        List<KeyValuePair> data = dataSource == null ? null : CacheManager.getInstance().getSelectorDataSet(dataSource);
        final List<KeyValuePair> result = data != null ? new ArrayList<>(data) : new ArrayList<>();
        if (callback != null) {
            mainHandler.post(() -> callback.onDataFetched(result));
        }
    }
}
