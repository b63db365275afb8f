package com.i2c.mcpcc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mobile.base.widget.BaseWidgetView;

import java.util.List;

/**
 * A screen whose form is the layout getViewResId(): its widgets get the properties of vc
 * getVCID() from the configuration, and the form part (setManualDataFL) is dynamicFormLayout, where
 * the screen finds its widgets by tag and whose inputs getParametersValues() collects.
 */
public abstract class DynamicFormFragment extends MCPBaseFragment {

    /** The form part of the layout (set with setManualDataFL). */
    public ViewGroup dynamicFormLayout;
    private int manualDataFL;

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

    public void setManualDataFL(ViewGroup container) {
        dynamicFormLayout = container;
        if (container != null) {
            initMandatoryWidgets(container);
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
