package com.i2c.mcpcc.orderSupplementry.model;

import com.i2c.mcpcc.callback.module.ModuleContainerCallback;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.listener.BaseModuleContainerCallback;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the screens of the supplementary card order share. */
public final class OrderSuppCardHelper {

    private OrderSuppCardHelper() {
    }

    /** Keeps the values (parameter name -> value) as the module's widget data. */
    public static void saveWidgetSharedData(Map<String, String> values, BaseModuleContainerCallback callback) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            callback.addWidgetSharedData(e.getKey(), e.getValue());
        }
    }

    /** Shows the listed screen after vcId; after the last one, the module's next screen (the review). */
    public static void moveToNextScreen(String vcId, List<ScreenInfoBeanList> screens, ModuleContainerCallback callback) {
        String next = MCPMethods.getNextScreenVcId(screens, vcId);
        if (next != null) {
            callback.jumpTo(next);
        } else {
            callback.goNext();
        }
    }

    /** The states (of all countries' states, each with its country's key as id) of the country. */
    public static List<KeyValuePair> getStatesForCountry(List<KeyValuePair> states, String countryKey) {
        List<KeyValuePair> result = new ArrayList<>();
        if (states != null && countryKey != null) {
            for (KeyValuePair state : states) {
                if (countryKey.equalsIgnoreCase(state.getId())) {
                    result.add(state);
                }
            }
        }
        return result;
    }

    /** The item of the data set whose key is the value of the field fieldId; null when none. */
    public static KeyValuePair getSelectorPair(String dataSource, String fieldId, List<ProcOptFieldList> fields) {
        if (fields != null) {
            for (ProcOptFieldList field : fields) {
                if (fieldId.equalsIgnoreCase(field.getProcFieldId())) {
                    return findPair(dataSource, field.getFieldValue());
                }
            }
        }
        return null;
    }

    /** Selects in the selector the item of its data set that the field fieldId holds. */
    public static void populateSelector(BaseWidgetView selector, String dataSource, String fieldId, List<ProcOptFieldList> fields) {
        KeyValuePair pair = getSelectorPair(dataSource, fieldId, fields);
        if (selector != null && pair != null) {
            ((SelectorInputWidget) selector.getWidgetView()).initSelector(pair);
        }
    }

    /** Selects in the selector the item of its data set whose key is the value. */
    public static void selectSelectorValue(BaseWidgetView selector, String dataSource, String fieldId, String value) {
        KeyValuePair pair = findPair(dataSource, value);
        if (selector != null && pair != null) {
            ((SelectorInputWidget) selector.getWidgetView()).initSelector(pair);
        }
    }

    private static KeyValuePair findPair(String dataSource, String key) {
        List<KeyValuePair> items = CacheManager.getInstance().getSelectorDataSet(dataSource);
        if (items != null && key != null) {
            for (KeyValuePair item : items) {
                if (key.equalsIgnoreCase(item.getKey())) {
                    return item;
                }
            }
        }
        return null;
    }
}
