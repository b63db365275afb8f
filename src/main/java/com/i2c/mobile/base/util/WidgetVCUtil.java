package com.i2c.mobile.base.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;

import java.util.Map;

/** Inflates a layout into a parent and gives its widgets a VC's properties. */
public final class WidgetVCUtil {
    private WidgetVCUtil() {
    }

    /** The layout added to parent with the widget properties of vcId. */
    public static View createWidgetVC(ViewGroup parent, int layout, ViewGroup.LayoutParams layoutParams,
                                      BaseFragment fragment, String vcId) {
        return createWidgetVC(parent, layout, layoutParams, fragment,
                RoomDataBaseUtil.Companion.getVcPropertiesMapAwait(vcId), null, null);
    }

    /**
     * The layout added to parent with the given widget properties; when a click listener is given,
     * the added view reports clicks to it with tag = taskId.
     */
    public static View createWidgetVC(ViewGroup parent, int layout, ViewGroup.LayoutParams layoutParams,
                                      BaseFragment fragment, Map<String, ? extends Map<String, String>> props,
                                      View.OnClickListener clickListener, String taskId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (view instanceof ViewGroup) {
            BaseMethods.assignWidgetProperties((ViewGroup) view, props);
        }
        if (clickListener != null) {
            view.setTag(taskId);
            view.setOnClickListener(clickListener);
        }
        if (layoutParams != null) {
            parent.addView(view, layoutParams);
        } else {
            parent.addView(view);
        }
        return view;
    }
}
