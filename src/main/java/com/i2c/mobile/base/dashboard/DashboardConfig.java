package com.i2c.mobile.base.dashboard;

import com.i2c.mobile.base.menu.DashboardMenuItem;

/** The dashboard's state kept by the hosting activity: the menu entry last selected. */
public class DashboardConfig {
    private DashboardMenuItem selectedMenu;

    public DashboardMenuItem getSelectedMenu() {
        return selectedMenu;
    }

    public void setSelectedMenu(DashboardMenuItem selectedMenu) {
        this.selectedMenu = selectedMenu;
    }
}
