package com.i2c.mobile.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every widget: a view group holding the widget's property map (property id -> value,
 * from the configuration of the screen, see BaseWidgetView) and applying it.
 */
public abstract class AbstractWidget extends FrameLayout {


    protected final Map<String, String> properties = new HashMap<>();
    /** The widget's key (its BaseWidgetView's id name or identifier). */
    protected String widgetId;
    protected BaseFragment parentFragment;

    public AbstractWidget(Context context) {
        this(context, null);
    }

    public AbstractWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The widget type id, as in the configuration and BaseWidgetView.create ("ButtonWgt", ...). */
    public abstract String getWidgetTypeId();

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public void setParentFragment(BaseFragment fragment) {
        this.parentFragment = fragment;
    }

    /** The screen showing this widget: the one set, else the nearest BaseFragment holding its view. */
    protected BaseFragment findFragment() {
        if (parentFragment != null) return parentFragment;
        try {
            androidx.fragment.app.Fragment f = androidx.fragment.app.FragmentManager.findFragment(this);
            while (f != null && !(f instanceof BaseFragment)) f = f.getParentFragment();
            return (BaseFragment) f;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** Replaces the property map with the given one (a copy) and applies it. */
    public void setWidgetProperties(Map<String, String> props) {
        properties.clear();
        if (props != null) {
            for (Map.Entry<String, String> e : props.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) properties.put(e.getKey(), e.getValue());
            }
        }
        applyProperties();
    }

    public Map<String, String> getWidgetProperties() {
        return properties;
    }

    public void putPropertyValue(String propertyId, String value) {
        if (value == null) properties.remove(propertyId);
        else properties.put(propertyId, value);
    }

    public String getPropertyValue(String propertyId) {
        return properties.get(propertyId);
    }

    /** True when the property has a non-empty value. */
    public boolean isPropertyConfigured(String propertyId) {
        String v = properties.get(propertyId);
        return v != null && !v.trim().isEmpty();
    }

    protected boolean isTrue(PropertyId id) {
        String v = getPropertyValue(id.getPropertyId());
        return v != null && ("1".equals(v.trim()) || "true".equalsIgnoreCase(v.trim()) || "Y".equalsIgnoreCase(v.trim()));
    }

    protected boolean isFalse(PropertyId id) {
        String v = getPropertyValue(id.getPropertyId());
        return v != null && ("0".equals(v.trim()) || "false".equalsIgnoreCase(v.trim()) || "N".equalsIgnoreCase(v.trim()));
    }

    protected int intProperty(PropertyId id, int def) {
        try {
            return Integer.parseInt(getPropertyValue(id.getPropertyId()).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The text of a TEXT-like property: a message when the value is a message id, else the value. */
    protected String getPropertyText(PropertyId id) {
        return resolveText(getContext(), getPropertyValue(id.getPropertyId()));
    }

    /** A value made of digits is a message id; $Name$ placeholders are filled from the widget data. */
    public static String resolveText(Context ctx, String value) {
        if (value == null) return null;
        String text = value;
        if (value.trim().matches("\\d+")) {
            String msg = BaseMethods.getMessages(ctx, value.trim());
            if (msg != null && !msg.isEmpty()) text = msg;
        }
        return fillPlaceholders(text);
    }

    /** Replaces each $Name$ that the cache's widget data holds with its value. */
    public static String fillPlaceholders(String text) {
        return CacheManager.getInstance().replacePlaceholders(text);
    }

    /** Applies the properties: visibility, enabled state, margins; subclasses add their own. */
    public void applyProperties() {
        if (isPropertyConfigured(PropertyId.IS_VISIBLE.getPropertyId())) {
            int vis = isFalse(PropertyId.IS_VISIBLE) ? View.GONE : View.VISIBLE;
            setVisibility(vis);
            if (getParent() instanceof BaseWidgetView) ((View) getParent()).setVisibility(vis);
        }
        if (isPropertyConfigured(PropertyId.IS_ENABLED.getPropertyId())) {
            setEnabled(!isFalse(PropertyId.IS_ENABLED));
        }
        if (isPropertyConfigured(PropertyId.WIDGET_MARGIN_ANDROID.getPropertyId())) {
            setWidgetMargin(PropertyId.WIDGET_MARGIN_ANDROID.getPropertyId());
        } else if (isPropertyConfigured(PropertyId.WIDGET_MARGIN.getPropertyId())) {
            setWidgetMargin(PropertyId.WIDGET_MARGIN.getPropertyId());
        }
        if (isPropertyConfigured(PropertyId.BG_COLOR.getPropertyId())) {
            Integer c = parseColor(getPropertyValue(PropertyId.BG_COLOR.getPropertyId()));
            if (c != null) setBackgroundColor(c);
        }
    }

    public void reApplyProperties() {
        applyProperties();
    }

    /** Applies the "l,t,r,b" margins (dp) held by the given property. */
    public void setWidgetMargin(String propertyId) {
        if (isPropertyConfigured(propertyId)) applyMargins(getPropertyValue(propertyId));
    }

    /** The margins last configured, "l,t,r,b" in dp. */
    public String getWidgetMargins() {
        if (isPropertyConfigured(PropertyId.WIDGET_MARGIN_ANDROID.getPropertyId())) {
            return getPropertyValue(PropertyId.WIDGET_MARGIN_ANDROID.getPropertyId());
        }
        return getPropertyValue(PropertyId.WIDGET_MARGIN.getPropertyId());
    }

    /** Margins "l,t,r,b" in dp. */
    public void applyMargins(String margins) {
        if (margins == null) return;
        String[] p = margins.split(",");
        if (p.length != 4) return;
        try {
            applyMargins(dp(p[0]), dp(p[1]), dp(p[2]), dp(p[3]));
        } catch (NumberFormatException ignored) {
            // a malformed margin string leaves the margins as they are
        }
    }

    /** Margins in pixels. */
    public void applyMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            setLayoutParams(lp);
        }
    }

    protected int dp(String value) {
        return dp(Float.parseFloat(value.trim()));
    }

    protected int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    protected static Integer parseColor(String value) {
        if (value == null) return null;
        String v = value.trim();
        if (!v.startsWith("#")) v = "#" + v;
        try {
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Drawable id by resource name (IMG_NAME), 0 when unknown. */
    protected int drawableId(String name) {
        if (name == null || name.trim().isEmpty()) return 0;
        return getResources().getIdentifier(name.trim(), "drawable", getContext().getPackageName());
    }
}
