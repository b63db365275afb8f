/*
 * A bottom sheet that needs setCallback before save runs, because save reads configuration and
 * fragment directly and borrows the fragment's progress dialog, activity and module container.
 * setCreateSplit must be called before onViewCreated, since the title is chosen there. Save reads
 * the typed amount and sends splitExpense with the configuration's card number and the shared
 * transaction's id. On success it dismisses itself and then calls the split listener.
 */
package com.i2c.mcpcc.expenseanalyzer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mcpcc.expense.network.ExpenseService;
import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransaction;
import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransactionResponse;
import com.i2c.mcpcc.expenseanalyzer.models.SplitAction;
import com.i2c.mcpcc.expenseanalyzer.models.TransactionConfiguration;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.fragment.BaseBottomDialog;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.DefaultInputWidget;
import com.i2c.mobile.base.widget.LabelWidget;

/**
 * Splits an amount off the transaction the fragment shares as "selectedCategoryTransaction"; the
 * server's answer goes to the configuration's split listener with its position (SplitAction.Split).
 * The title says whether a new split is made or an existing split is split again.
 */
public class SplitTransactionDialog extends BaseBottomDialog {
    /**
     * Supplies the card number, the list position and the split listener used after a successful
     * split.
     */
    private TransactionConfiguration configuration;
    /**
     * The host fragment; its module container holds "selectedCategoryTransaction".
     */
    private MCPBaseFragment fragment;
    /**
     * Defaults to false, which selects message "95031" for the title.
     */
    private boolean createSplit;

    public SplitTransactionDialog() {
        vcId = SplitTransactionDialog.class.getSimpleName();
        // vcId is set on the line before because the widget properties are fetched for that id.
        fetchVcWidgetsPropsAwait();
    }

    public void setCallback(TransactionConfiguration configuration, MCPBaseFragment fragment, DialogListener listener) {
        this.configuration = configuration;
        this.fragment = fragment;
        // The listener is stored in the base dialog's callBack field.
        callBack = listener;
    }

    public void setCreateSplit(boolean createSplit) {
        this.createSplit = createSplit;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_split_transaction, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LabelWidget) ((BaseWidgetView) contentView.findViewById(R.id.lblSplitTitle)).getWidgetView())
                .setText(BaseMethods.getMessages(activity, createSplit ? "95030" : "95031"));
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnSaveSplit)).getWidgetView()).setTouchListener(v -> save());
    }

    private void save() {
        // The transaction must already be shared; if it is missing, getTransId fails before any
        // request is sent.
        CategoryTransaction transaction = (CategoryTransaction) fragment.moduleContainerCallback.getSharedObjData("selectedCategoryTransaction");
        // The text is not parsed or checked here; an empty or malformed amount goes to the server
        // as typed.
        String amount = ((DefaultInputWidget) ((BaseWidgetView) contentView.findViewById(R.id.etSplitAmount)).getWidgetView()).getText();
        fragment.showProgressDialog();
        AppManager.getServiceManager().getService(ExpenseService.class)
                .splitExpense(configuration.getCardNumber(), transaction.getTransId(), amount)
                .enqueue(new RetrofitCallback<ServerResponse<CategoryTransactionResponse>>(fragment.activity) {
                    @Override
                    protected void onSuccess(ServerResponse<CategoryTransactionResponse> response) {
                        fragment.hideProgressDialog();
                        // Dismissing with state loss allowed lets the dialog close even if the
                        // host has already saved its state.
                        dismissAllowingStateLoss();
                        // The payload is passed on as received, even when null, with the position
                        // from the configuration.
                        configuration.getSplitListener().splitSuccessCallback(response.getResponsePayload(), configuration.getPosition(), SplitAction.Split);
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        // On an error the dialog stays open, so the amount can be corrected and
                        // saved again.
                        fragment.hideProgressDialog();
                        super.onError(responseCodes);
                    }
                });
    }
}
