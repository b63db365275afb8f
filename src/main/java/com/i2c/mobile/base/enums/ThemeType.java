package com.i2c.mobile.base.enums;

import com.i2c.mobile.R;

/** Dialog themes by name; getThemeTypes() is the style resource. */
public enum ThemeType {
    SELECTOR_THEME_WITH_CORNERS(R.style.SelectorThemeWithCorners),
    SELECTOR_THEME_WITHOUT_CORNERS(R.style.SelectorThemeWithoutCorners);

    private final int themeTypes;

    ThemeType(int themeTypes) {
        this.themeTypes = themeTypes;
    }

    public int getThemeTypes() {
        return themeTypes;
    }
}
