package com.i2c.mobile.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.Map;

/**
 * Row holder whose BaseWidgetViews take their properties from the list screen's VC property map
 * (widget key -> property id -> value), handed over here on creation and again on each bind by
 * BaseAdapter. The fields are private on purpose: subclasses pass their adapter's own
 * appWidgetsProperties to the constructor and must not see a field of that name here.
 *
 * @param <T> the row's data type (unused by the base)
 */
public class BaseRecycleViewHolder<T> extends RecyclerView.ViewHolder {
    private final Map<String, ? extends Map<String, String>> rowWidgetsProperties;
    private final BaseFragment rowFragment;

    public BaseRecycleViewHolder(@NonNull View itemView, Map<String, ? extends Map<String, String>> appWidgetsProperties) {
        this(itemView, appWidgetsProperties, null);
    }

    public BaseRecycleViewHolder(@NonNull View itemView, Map<String, ? extends Map<String, String>> appWidgetsProperties,
                                 BaseFragment fragment) {
        super(itemView);
        this.rowWidgetsProperties = appWidgetsProperties;
        this.rowFragment = fragment;
        applyWidgetProperties();
    }

    /** The fragment of the list, when the adapter gave one. */
    public BaseFragment getOwnerFragment() {
        return rowFragment;
    }

    /** Hands the property map to every BaseWidgetView of the row. */
    void applyWidgetProperties() {
        if (rowWidgetsProperties != null && itemView instanceof ViewGroup) {
            BaseFragment.assignProperties(itemView, rowWidgetsProperties);
        }
    }
}
