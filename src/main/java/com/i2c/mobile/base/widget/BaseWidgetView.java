package com.i2c.mobile.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper of one widget in a layout: its one child is the concrete widget. The widget's key is the
 * resource entry name of this view's id (or the identifier set with setWidgetIdentifier, or a
 * String tag); setAppWidgetsProperties picks the widget's own property map by that key.
 */
public class BaseWidgetView extends FrameLayout {

    private AbstractWidget widgetView;
    private String widgetIdentifier;

    public BaseWidgetView(Context context) {
        super(context);
    }

    public BaseWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AbstractWidget && widgetView == null) {
            widgetView = (AbstractWidget) child;
            widgetView.setWidgetId(getWidgetKey());
        }
    }

    /** The wrapped widget (callers cast it to the concrete type). */
    public AbstractWidget getWidgetView() {
        return widgetView;
    }

    /** The wrapped widget's type id, e.g. "DefaultInputWgt". */
    public String getWidgetId() {
        return widgetView != null ? widgetView.getWidgetTypeId() : null;
    }

    public void setWidgetIdentifier(String id) {
        this.widgetIdentifier = id;
        if (widgetView != null) widgetView.setWidgetId(getWidgetKey());
    }

    /** The key of this widget's property map. */
    public String getWidgetKey() {
        if (widgetIdentifier != null) return widgetIdentifier;
        if (getId() != View.NO_ID && (getId() >>> 24) != 0) {
            try {
                return getResources().getResourceEntryName(getId());
            } catch (Resources.NotFoundException ignored) {
                // an id made at run time has no name
            }
        }
        return getTag() instanceof String ? (String) getTag() : null;
    }

    /** Gives the widget its own map out of a screen's map (widget key -> property id -> value). */
    public void setAppWidgetsProperties(Map<String, ? extends Map<String, String>> props) {
        if (widgetView == null) return;
        String key = getWidgetKey();
        widgetView.setWidgetId(key);
        Map<String, String> own = props != null && key != null ? props.get(key) : null;
        widgetView.setWidgetProperties(own != null ? new HashMap<>(own) : new HashMap<>());
    }

    public void updateWidgetProperties(String propertyId, String value) {
        if (widgetView != null) widgetView.putPropertyValue(propertyId, value);
    }

    /** Applies the widget's (updated) properties again. */
    public void redrawWidget() {
        if (widgetView != null) widgetView.reApplyProperties();
    }

    /**
     * Creates the widget of a type id ("ButtonWgt", "LabelWgt", "DefaultInputWgt", "InputSelectorWgt", ...),
     * null for an unknown type.
     */
    public static AbstractWidget createWidget(Context ctx, String typeId) {
        if (typeId == null) return null;
        switch (typeId.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "buttonwgt": return new ButtonWidget(ctx);
            case "labelwgt": return new LabelWidget(ctx);
            case "imagewgt": return new ImageWidget(ctx);
            case "defaultinputwgt": return new DefaultInputWidget(ctx);
            case "inputselectorwgt": return new SelectorInputWidget(ctx);
            case "containerwgt": return new ContainerWidget(ctx);
            case "togglebtnwgt": return new ToggleBtnWgt(ctx);
            case "selectorbuttonwgt": return new SelectorButtonWidget(ctx);
            case "loadingwgt": return new LoadingWidget(ctx);
            case "htmlwgt": return new HTMLWidget(ctx);
            case "webkitwgt": return new WebKitWidget(ctx);
            case "captchawgt": return new CaptchaWidget(ctx);
            case "separatorwgt": return new SeparatorWidget(ctx);
            case "infowgt": return new InfoWgt(ctx);
            case "tabswgt": return new TabsWidget(ctx);
            case "sliderwgt": return new SliderWidget(ctx);
            case "sliderprogresswgt": return new SliderProgressWidget(ctx);
            case "separatedinputwgt": return new SeparatedInputWidget(ctx);
            case "passwordwgt": return new PasswordWidget(ctx);
            case "numberinputwgt": return new NumberInputWidget(ctx);
            case "multicolumnselectorwgt": return new MultiColumnSelectorWidget(ctx);
            case "timerwgt": return new TimerWidget(ctx);
            case "radiobtnselectorwgt": return new RadioBtnSelectorWidget(ctx);
            case "progressbarwgt": return new ProgressBarWidget(ctx);
            case "pagerindicatorwgt": return new PagerIndicatorWidget(ctx);
            case "nrfwgt": return new NRFWidget(ctx);
            case "cardinputwgt": return new CardInputWidget(ctx);
            default: return null;
        }
    }

    /**
     * A BaseWidgetView wrapping a new widget of the type id, keyed (and tagged) by key, with its
     * properties applied; null for an unknown type.
     */
    public static BaseWidgetView create(Context ctx, String typeId, String key, Map<String, String> props) {
        AbstractWidget widget = createWidget(ctx, typeId);
        if (widget == null) return null;
        BaseWidgetView view = new BaseWidgetView(ctx);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTag(key);
        view.setWidgetIdentifier(key);
        view.addView(widget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        widget.setWidgetProperties(props);
        return view;
    }
}
