package com.i2c.mobile.base.application;

import android.app.Application;

import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;

import java.util.List;

/** The application: keeps itself reachable statically for the framework's app-wide look-ups. */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static AppConfiguration appConfiguration;

    /** What the framework needs to know about the app it runs in. */
    public static class AppConfiguration {
        private final String packageId;

        public AppConfiguration(String packageId) {
            this.packageId = packageId;
        }

        /** The application id (also the prefix of the FileProvider authority "<id>.fileprovider"). */
        public String getPackageId() {
            return packageId;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appConfiguration = new AppConfiguration(getPackageName());
        AppManager.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    /**
     * Name of the icon of a task's menu entry (the "icon" of the entry in the signed-in menus,
     * searched with their sub menus), or null when the task has no entry.
     */
    public static String getMenuIconNameResIdForTaskId(String taskId) {
        if (taskId == null || AppManager.getCacheManager() == null) {
            return null;
        }
        return findIcon(AppManager.getCacheManager().getSecureMenus(), taskId);
    }

    private static String findIcon(List<DashboardMenuItem> items, String taskId) {
        if (items == null) {
            return null;
        }
        for (DashboardMenuItem item : items) {
            if (taskId.equals(item.getTaskId())) {
                return item.getIcon();
            }
            String sub = findIcon(item.getSubMenus(), taskId);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }
}
