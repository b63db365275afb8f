/*
 * Shows the terms HTML from module data in a widget and waits for the user's choice. Accept and
 * decline both go through answer, which hands the boolean to the enrolment view model and then
 * steps back one screen.
 */
package com.i2c.mcpcc.appprovisioning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.i2c.mcpcc.appprovisioning.viewmodel.MCPWalletEnrollmentViewModel;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

/**
 * The phone wallet's terms (module data "pageHtml") during an enrolment: the user's answer goes to
 * the wallet, then the wallet list shows again.
 */
public class NFCTerms extends MCPBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // vc_id is assigned before super.onCreate, so the base fragment's own onCreate already
        // sees this screen's id.
        vc_id = NFCTerms.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_nfc_terms, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseWidgetView terms = contentView.findViewById(R.id.htmlNfcTerms);
        // The HTML is set as the widget's TEXT property and then redrawn so the change appears.
        terms.updateWidgetProperties(PropertyId.TEXT.getPropertyId(), moduleContainerCallback.getData("pageHtml"));
        terms.redrawWidget();
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnAcceptTerms)).getWidgetView()).setOnClickListener(v -> answer(true));
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnDeclineTerms)).getWidgetView()).setOnClickListener(v -> answer(false));
    }

    private void answer(boolean accepted) {
        // The view model is taken with the activity as store owner, so it is the activity-wide
        // instance, not one tied to this fragment; the answer is given before goPrev leaves this
        // screen.
        new ViewModelProvider((ViewModelStoreOwner) activity).get(MCPWalletEnrollmentViewModel.class).termsAndConditionAction(accepted);
        moduleContainerCallback.goPrev();
    }
}
