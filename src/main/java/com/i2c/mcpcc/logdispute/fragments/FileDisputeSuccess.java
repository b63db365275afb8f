/*
 * Shows a filed dispute's confirmation from widget data set earlier in the flow. Its one action,
 * Done, pops the dispute module as a whole.
 */
package com.i2c.mcpcc.logdispute.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

/** A filed dispute: its case number, date and transaction count (the widget data DisputeAdditionalInfo shares). */
public class FileDisputeSuccess extends MCPBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = FileDisputeSuccess.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_file_dispute_success, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Done calls popCurrentModule rather than goPrev. The flow therefore leaves the dispute
        // module instead of stepping back to the submitted form.
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnDone)).getWidgetView())
                .setTouchListener(v -> moduleContainerCallback.popCurrentModule());
    }
}
