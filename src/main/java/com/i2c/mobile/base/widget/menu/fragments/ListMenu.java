package com.i2c.mobile.base.widget.menu.fragments;

import com.i2c.mobile.base.fragment.BaseFragment;

/** The full-screen list menu; subclasses (ListMenuWithActions) give its layout and actions. */
public class ListMenu extends BaseFragment {

    public ListMenu() {
        super();
    }
}
