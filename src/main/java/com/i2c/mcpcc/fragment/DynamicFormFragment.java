package com.i2c.mcpcc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.DefaultInputWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen whose form is the layout getViewResId(): its widgets get the properties of vc
 * getVCID() from the configuration, and the form part (setManualDataFL) is dynamicFormLayout, where
 * the screen finds its widgets by tag and whose inputs getParametersValues() collects.
 */
public abstract class DynamicFormFragment extends MCPBaseFragment {

    /** The form part of the layout (set with setManualDataFL). */
    public ViewGroup dynamicFormLayout;
    private int manualDataFL;
    private boolean cardLoaded;

    public abstract int getViewResId();

    public abstract String getVCID();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (vc_id == null) {
            vc_id = getVCID();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cardLoaded = false;
        contentView = inflater.inflate(getViewResId(), container, false);
        return contentView;
    }

    /** Makes the view of this id the form part and tracks its mandatory inputs. */
    public void setManualDataFL(int containerId) {
        manualDataFL = containerId;
        View view = contentView == null ? null : contentView.findViewById(containerId);
        if (view instanceof ViewGroup) {
            setManualDataFL((ViewGroup) view);
        }
    }

    /**
     * Builds the form part: its widgets take the vc's properties (dynamicData, with the screen's
     * changes), its inputs with a DATA_SOURCE take the widget data the screen cached before, and an
     * input whose key names module shared widget data takes that value.
     */
    public void setManualDataFL(ViewGroup container) {
        dynamicFormLayout = container;
        if (container != null) {
            assignProperties(container, appWidgetsProperties);
            for (BaseWidgetView view : findWidgetViews(container)) {
                if (view.getWidgetView() instanceof DefaultInputWidget) {
                    ((DefaultInputWidget) view.getWidgetView()).loadSourceAndMaskProperty();
                }
                showSharedData(view);
            }
            initMandatoryWidgets(container);
        }
    }

    /** The form's widget properties (widget key -> property id -> value), which a screen may change before setManualDataFL. */
    public Map<String, Map<String, String>> getDynamicData() {
        return appWidgetsProperties;
    }

    /** A selector takes the item of its data set (DATA_SOURCE) that shows the shared value. */
    private void showSharedData(BaseWidgetView view) {
        String value = baseModuleCallBack == null || view.getWidgetKey() == null ? null
                : baseModuleCallBack.getWidgetSharedData(view.getWidgetKey());
        if (value == null) {
            return;
        }
        if (view.getWidgetView() instanceof SelectorInputWidget) {
            SelectorInputWidget selector = (SelectorInputWidget) view.getWidgetView();
            List<KeyValuePair> items = CacheManager.getInstance().getSelectorDataSet(
                    selector.getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId()));
            for (KeyValuePair item : items != null ? items : new ArrayList<KeyValuePair>()) {
                if (value.equals(item.getValue())) {
                    selector.initSelector(item);
                }
            }
        } else if (view.getWidgetView() instanceof AbstractInputWidget) {
            ((AbstractInputWidget) view.getWidgetView()).setText(value);
        }
    }

    /**
     * Once the screen is set up, a form that drew no card view (CardVCUtil tells those) is told
     * onCardLoad with the session's current card (null before sign in).
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (!cardLoaded) {
            onCardLoad(AppSession.getInstance().getCurrentCard());
        }
    }

    @Override
    public void onCardLoad(CardDao cardDao) {
        cardLoaded = true;
        super.onCardLoad(cardDao);
    }

    /** The screen became the visible one of its module (again). */
    public void onVCStateRestored() {
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            onVCStateRestored();
        }
    }

    public int getManualDataFL() {
        return manualDataFL;
    }

    /** Makes a container added at run time the form part. */
    public void setDynamicField(View container) {
        if (container instanceof ViewGroup) {
            setManualDataFL((ViewGroup) container);
        }
    }

    /** The widgets of the form part. */
    public List<BaseWidgetView> getVCWidgets() {
        return findWidgetViews(dynamicFormLayout != null ? dynamicFormLayout : contentView);
    }
}
