package com.i2c.mcpcc.loadfundsinglecurrency.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

/** Load funds by credit card: the card's details (LoadFndsAmtInput jumps here by this class's name). */
public class LoadFndsCCardInput extends MCPBaseFragment {

    /** The credit card's details (number, expiry date, security code by their PARAM_NAME), for the review. */
    public static final String CREDIT_CARD_DETAILS = "creditCardDetails";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        vc_id = LoadFndsCCardInput.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.load_funds_ccard_input, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView())
                .setTouchListener(v -> handleNextScreen());
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView())
                .setTouchListener(v -> moduleContainerCallback.goPrev());
        // Continue is enabled once every mandatory field holds a value.
        initMandatoryWidgets();
    }

    /** Every field is checked (each shows its own error); only a card that passes goes on to the review. */
    private void handleNextScreen() {
        boolean valid = true;
        for (BaseWidgetView view : findWidgetViews(contentView)) {
            if (view.getWidgetView() instanceof AbstractInputWidget)
                valid &= ((AbstractInputWidget) view.getWidgetView()).validate();
        }
        if (valid) {
            moduleContainerCallback.addSharedDataObj(CREDIT_CARD_DETAILS, getParametersValues());
            moduleContainerCallback.goNext();
        }
    }
}
