/*
 * Pairs a fragment with a tab position and a title in one plain holder; nothing here sorts by
 * order or rejects duplicate orders, so that is up to the code using it.
 */
package com.i2c.mobile.base.model;

import androidx.fragment.app.Fragment;

/** A tab of a slider/tabs screen: its position, title and fragment. */
public class OrderedFragment {
    private int order;
    private String title;
    private Fragment fragment;

    /**
     * Leaves order at 0 and title and fragment null until the setters are called.
     */
    public OrderedFragment() {
    }

    public OrderedFragment(int order, String title, Fragment fragment) {
        this.order = order;
        this.title = title;
        this.fragment = fragment;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
