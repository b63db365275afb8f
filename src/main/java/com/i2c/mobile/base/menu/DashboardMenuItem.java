package com.i2c.mobile.base.menu;

import java.io.Serializable;
import java.util.List;

/**
 * One menu entry / task: the task id that opens its module, its title, the url of a web task and
 * the task that shows it (webViewTaskId), and its sub menus. Read from the configuration's
 * "menus" (fields taskId, menuName, menuUrl, icon, ...).
 */
public class DashboardMenuItem implements Serializable {
    private String taskId;
    private String menuName;
    private String menuUrl;
    private String icon;
    private String webViewTaskId;
    private String cardsFilterAllowed;
    private boolean menuEnable = true;
    /** how the menu shows the item ("5": in its parent's sub menu screen) */
    private String showMenuOpts;
    private List<DashboardMenuItem> subMenus;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWebViewTaskId() {
        return webViewTaskId;
    }

    public void setWebViewTaskId(String webViewTaskId) {
        this.webViewTaskId = webViewTaskId;
    }

    public String getCardsFilterAllowed() {
        return cardsFilterAllowed;
    }

    public void setCardsFilterAllowed(String cardsFilterAllowed) {
        this.cardsFilterAllowed = cardsFilterAllowed;
    }

    public boolean getMenuEnable() {
        return menuEnable;
    }

    public void setMenuEnable(boolean menuEnable) {
        this.menuEnable = menuEnable;
    }

    public String getShowMenuOpts() {
        return showMenuOpts;
    }

    public void setShowMenuOpts(String showMenuOpts) {
        this.showMenuOpts = showMenuOpts;
    }

    public List<DashboardMenuItem> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<DashboardMenuItem> subMenus) {
        this.subMenus = subMenus;
    }
}
