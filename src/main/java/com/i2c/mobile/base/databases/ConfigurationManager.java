/*
 * Keeps the app configuration as JSON, both in a file and in memory. setDownloadedConfiguration
 * only holds a new payload as pending; saveConfigurationLocally then parses it into memory and
 * writes it to the file. Readers go through config(), which loads lazily from the pending payload
 * or else from the file. section, string and stringMap then turn the JSON into the strings, lists
 * and maps the interface returns. The pending and loaded fields are guarded by the instance lock.
 */
package com.i2c.mobile.base.databases;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.model.PreloginInfoResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The configuration kept as JSON in a file and in memory. */
public class ConfigurationManager implements IConfigurationManager {
    public static final String CONFIG_FILE_NAME = "config.json";
    private static final String TAG = "ConfigurationManager";

    /**
     * Shared by every instance and set through IConfigurationManager.setCurrentDatabaseFilePath;
     * volatile, so a path set on one thread is seen by the others.
     */
    static volatile String currentDatabaseFilePath;

    private final Gson gson = new Gson();
    /** The configuration in use; null until loaded from the file or saved after a download. */
    private JsonObject config;
    /** Downloaded but not yet saved. */
    private String pendingJson;

    /** The config file: {currentDatabaseFilePath}/config.json, or {filesDir}/config.json. */
    public static File getConfigFile(Context context) {
        // Read once into a local so the null check and the use see the same value.
        String folder = currentDatabaseFilePath;
        return folder != null ? new File(folder, CONFIG_FILE_NAME)
                : new File(context.getFilesDir(), CONFIG_FILE_NAME);
    }

    @Override
    public synchronized void setDownloadedConfiguration(String payloadJson) {
        // Nothing in use changes yet: once config is loaded, this payload takes effect only when
        // saveConfigurationLocally runs.
        pendingJson = payloadJson;
    }

    @Override
    public synchronized void saveConfigurationLocally(Context context) {
        if (pendingJson == null) {
            return;
        }
        File file = getConfigFile(context != null ? context : AppManager.getContext());
        // Parsed into memory before the write, so the new configuration is in use even if the
        // write then fails.
        config = parse(pendingJson);
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Creates the file or overwrites all of its old content.
            Files.write(file.toPath(), pendingJson.getBytes(StandardCharsets.UTF_8));
            // Cleared only after a successful write.
            pendingJson = null;
        } catch (IOException e) {
            // in use now; kept pending so a later save can write it
            Logger.e(TAG, "config not saved: " + e);
        }
    }

    /** The configuration, loaded from the file on first use (an empty one when there is none). */
    private synchronized JsonObject config() {
        if (config == null) {
            // A pending download wins over the file and stays pending, so a later save still
            // writes it.
            if (pendingJson != null) {
                config = parse(pendingJson);
            } else {
                Context context = AppManager.getContext();
                File file = context != null ? getConfigFile(context) : null;
                String json = null;
                // A missing file or a failed read leaves json null.
                if (file != null && file.isFile()) {
                    try {
                        json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        Logger.e(TAG, "config not read: " + e);
                    }
                }
                if (json == null) {
                    return new JsonObject(); // not cached: a later download or save can still fill it
                }
                config = parse(json);
            }
        }
        return config;
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            // Valid JSON that is not an object, such as an array, and malformed JSON both give an
            // empty object.
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            Logger.e(TAG, "config not parsed: " + e);
            return new JsonObject();
        }
    }

    private JsonObject section(String name) {
        // A missing or non-object section gives a new empty object, so callers can call get on it
        // without a null check.
        JsonElement element = config().get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonElement element) {
        // A primitive gives its text (5 gives "5"), an object or array its JSON text ({"a":1}
        // stays {"a":1}), and JSON null or absence gives null.
        return element == null || element.isJsonNull() ? null
                : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static Map<String, String> stringMap(JsonElement element) {
        // LinkedHashMap keeps the keys in the file's order.
        Map<String, String> map = new LinkedHashMap<>();
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), string(e.getValue()));
            }
        }
        return map;
    }

    @Override
    public List<String> getModuleVCs(String taskId) {
        List<String> vcs = new ArrayList<>();
        JsonElement element = taskId == null ? null : section("modules").get(taskId);
        // A module whose value is not an array counts as unknown and gives an empty list.
        if (element != null && element.isJsonArray()) {
            for (JsonElement vc : element.getAsJsonArray()) {
                vcs.add(string(vc));
            }
        }
        return vcs;
    }

    @Override
    public String getVCClassName(String vcId) {
        return vcId == null ? null : string(section("viewControllers").get(vcId));
    }

    @Override
    public Map<String, Map<String, String>> getVCProperties(String vcId) {
        Map<String, Map<String, String>> props = new LinkedHashMap<>();
        JsonElement element = vcId == null ? null : section("properties").get(vcId);
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                // A widget entry that is not an object gives an empty inner map.
                props.put(e.getKey(), stringMap(e.getValue()));
            }
        }
        return props;
    }

    @Override
    public String getMessage(String messageId) {
        return messageId == null ? null : string(section("messages").get(messageId));
    }

    @Override
    public String getMessages(Context context, String messageId) {
        AppManager.setContextIfMissing(context);
        String text = getMessage(messageId);
        // Turns a missing message into "".
        return text != null ? text : "";
    }

    @Override
    public Map<String, String> getAppProperties() {
        // Built afresh on each call, so changes made to the returned map are neither kept nor
        // saved.
        return stringMap(config().get("appProperties"));
    }

    @Override
    public Map<String, String> getAppProperties(Context context) {
        AppManager.setContextIfMissing(context);
        return getAppProperties();
    }

    @Override
    public List<DashboardMenuItem> getMenu(String menuName) {
        JsonElement element = menuName == null ? null : section("menus").get(menuName);
        if (element == null || !element.isJsonArray()) {
            // This list is immutable, while a known menu gives a new ArrayList that callers may
            // change.
            return Collections.emptyList();
        }
        List<DashboardMenuItem> items = new ArrayList<>();
        for (JsonElement item : (JsonArray) element) {
            // Gson maps each array element onto DashboardMenuItem by field name.
            items.add(gson.fromJson(item, DashboardMenuItem.class));
        }
        return items;
    }

    @Override
    public PreloginInfoResponse getPreloginInfo() {
        JsonElement element = config().get("preloginInfo");
        // Decoded again on each call, so every caller gets its own object.
        return element != null && element.isJsonObject() ? gson.fromJson(element, PreloginInfoResponse.class) : null;
    }
}
