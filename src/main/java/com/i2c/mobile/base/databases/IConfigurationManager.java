package com.i2c.mobile.base.databases;

import android.content.Context;

import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.model.PreloginInfoResponse;

import java.util.List;
import java.util.Map;

/**
 * The downloaded configuration (see contracts: modules, viewControllers, properties, messages,
 * menus, appProperties), kept as {@value ConfigurationManager#CONFIG_FILE_NAME} in the folder set by
 * {@link #setCurrentDatabaseFilePath(String)} (the app's files dir by default) and answered from
 * memory.
 */
public interface IConfigurationManager {

    /** Folder of the configuration, relative to the app's data dir. */
    static String getCurrentDatabaseFolderName() {
        return "/files";
    }

    /** Absolute folder where the configuration file is kept. */
    static void setCurrentDatabaseFilePath(String path) {
        ConfigurationManager.currentDatabaseFilePath = path;
    }

    /** Hands over a configuration just downloaded (the envelope's responsePayload as JSON). */
    void setDownloadedConfiguration(String payloadJson);

    /** Writes the downloaded configuration to the config file and makes it the current one. */
    void saveConfigurationLocally(Context context);

    /** Ordered vc ids of a module (task id); empty when unknown. */
    List<String> getModuleVCs(String taskId);

    /** Fully qualified fragment class of a vc id; null when unknown. */
    String getVCClassName(String vcId);

    /** widgetKey -> property id -> value of a vc; an empty map when none. */
    Map<String, Map<String, String>> getVCProperties(String vcId);

    /** Message text by id; null when missing. */
    String getMessage(String messageId);

    /** Message text by id; "" when missing (same as BaseMethods.getMessages). */
    String getMessages(Context context, String messageId);

    Map<String, String> getAppProperties();

    Map<String, String> getAppProperties(Context context);

    /** Items of a named menu; empty when unknown. */
    List<DashboardMenuItem> getMenu(String menuName);

    /** The server's settings before sign in (section "preloginInfo"); null when it has none. */
    PreloginInfoResponse getPreloginInfo();
}
