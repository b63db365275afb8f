package com.i2c.mobile.base.model;

import java.util.List;

/** Implemented by the screens holding filter pages; the pages reach it as containerCallback. */
public interface FiltersContainerCallback {
    void addData(String key, Object value);

    Object getData(String key);

    void removeData(String key);

    void clearData();

    void swipeEnable(boolean enable);

    void changeScreenHeight(int height);

    void changeBackButtonVisibility(boolean visible);

    void onButtonTagChanged(String tag);

    void onButtonTextChanged(String text);

    void onDataChange(String key);

    void goNext();

    List<Object> getCreditFiltersData();

    void onChangeScreenHeight(boolean flag);
}
