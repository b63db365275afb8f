/*
 * Loads the current card's transactions once the activity exists and draws one row per
 * transaction, with its splits nested inside it. Each row button first calls at(), which writes
 * that row's position and action into the one shared TransactionConfiguration, then hands the
 * transaction to ServiceModel. The configuration carries this fragment as its split listener, and
 * splitSuccessCallback swaps in the changed transaction and redraws every row. Export opens a
 * dialog through ServiceModel whose choice comes back in onDataSelected, which renders the drawn
 * list to a bitmap and uploads it.
 */
package com.i2c.mcpcc.expenseanalyzer.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.expense.callbacks.SplitCallback;
import com.i2c.mcpcc.expense.network.ExpenseService;
import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransaction;
import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransactionResponse;
import com.i2c.mcpcc.expenseanalyzer.models.ExpenseSplit;
import com.i2c.mcpcc.expenseanalyzer.models.SplitAction;
import com.i2c.mcpcc.expenseanalyzer.models.TransactionConfiguration;
import com.i2c.mcpcc.expenseanalyzer.servicesmodel.ServiceModel;
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.LabelWidget;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The expense analyzer's transactions of the current card, a row each: view, add or delete its
 * receipt, split it, unsplit it whole or a split of it (through ServiceModel, the row's position in
 * the TransactionConfiguration); the answer of each replaces the row at the position reported.
 * Export sends the chart (this list drawn) to the server and saves the file it makes. The receipt
 * formats allowed are the vc property "file_formats".
 */
public class CategoryTransactions extends MCPBaseFragment implements SplitCallback, CardSelectionListener {
    /**
     * Runs the dialogs and requests for every row and for export; all of them read the same
     * configuration.
     */
    private final ServiceModel serviceModel = new ServiceModel();
    /**
     * A single position and action for all rows, so it always holds whichever button was tapped
     * last.
     */
    private final TransactionConfiguration configuration = new TransactionConfiguration();
    /**
     * Null until the fetch succeeds; the export button does nothing while it is null.
     */
    private List<CategoryTransaction> transactions;
    private LinearLayout llTransactions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The vc id is set before super.onCreate, so the base class already has this screen's id
        // when it runs.
        vc_id = CategoryTransactions.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_category_transactions, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        llTransactions = contentView.findViewById(R.id.llTransactions);
        // Assumes the session has a current card, since its reference number is read right away.
        CardDao card = AppSession.getInstance().getCurrentCard();
        configuration.setCardDao(card);
        configuration.setCardNumber(card.getCardReferenceNo());
        configuration.setSplitListener(this);
        // Copies this vc's "file_formats" property into the shared cache, where code outside this
        // fragment's widget properties can read it.
        CacheManager.getInstance().addWidgetData("$file_formats$", MCPMethods.getWidgetProperty(this, "file_formats"));
        button(contentView, R.id.btnExportChart).setTouchListener(v -> {
            if (transactions != null) {
                // The transaction count goes to the dialog as a string, for example "12".
                serviceModel.showFilterDialog(this, this, String.valueOf(transactions.size()));
            }
        });
        // The progress dialog opened here is hidden in both callbacks, before any other work.
        showProgressDialog();
        AppManager.getServiceManager().getService(ExpenseService.class).getCategoryTransactions(card.getCardReferenceNo())
                .enqueue(new RetrofitCallback<ServerResponse<CategoryTransactionResponse>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<CategoryTransactionResponse> response) {
                        hideProgressDialog();
                        // Replaces the whole list; draw() then rebuilds every row from it.
                        transactions = response.getResponsePayload().getTransactions();
                        draw();
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        hideProgressDialog();
                        // After the dialog is hidden, the error is left to RetrofitCallback's own
                        // handling.
                        super.onError(responseCodes);
                    }
                });
    }

    /**
     * Throws ClassCastException if the view with that id is not a BaseWidgetView wrapping a
     * ButtonWidget.
     */
    private static ButtonWidget button(View parent, int id) {
        return (ButtonWidget) ((BaseWidgetView) parent.findViewById(id)).getWidgetView();
    }

    private static void label(View parent, int id, String text) {
        ((LabelWidget) ((BaseWidgetView) parent.findViewById(id)).getWidgetView()).setText(text);
    }

    /**
     * Clears the list and rebuilds every row. For example, with three transactions where the
     * second has two splits, it makes three rows, and only the second shows Unsplit and holds two
     * split rows.
     */
    private void draw() {
        llTransactions.removeAllViews();
        String symbol = configuration.getCardDao().getCurrencySymbol();
        for (int i = 0; i < transactions.size(); i++) {
            // This copy of the index is what the row's listeners capture, so each button acts on
            // its own row.
            final int position = i;
            CategoryTransaction transaction = transactions.get(i);
            View row = getLayoutInflater().inflate(R.layout.item_category_transaction, llTransactions, false);
            // Widget properties are applied before the labels and visibilities are set on the row.
            BaseMethods.assignWidgetProperties((ViewGroup) row, appWidgetsProperties);
            label(row, R.id.lblTransMerchant, transaction.getMerchantName());
            label(row, R.id.lblTransAmount, symbol + transaction.getAmount());
            // A null list and an empty list both count as having no receipt, and likewise for
            // splits.
            boolean hasReceipt = transaction.getListTransReceipt() != null && !transaction.getListTransReceipt().isEmpty();
            boolean isSplit = transaction.getListExpenseSplit() != null && !transaction.getListExpenseSplit().isEmpty();
            row.findViewById(R.id.btnViewReceipt).setVisibility(hasReceipt ? View.VISIBLE : View.GONE);
            row.findViewById(R.id.btnAddReceipt).setVisibility(hasReceipt ? View.GONE : View.VISIBLE);
            row.findViewById(R.id.btnUnsplit).setVisibility(isSplit ? View.VISIBLE : View.GONE);
            // Viewing uses the action RmoveImage, so a removal made from the receipt screen
            // reports against this row.
            button(row, R.id.btnViewReceipt).setTouchListener(v -> serviceModel.loadReceipt(this, at(position, SplitAction.RmoveImage), configuration));
            button(row, R.id.btnAddReceipt).setTouchListener(v -> serviceModel.pickReceiptImage(this, at(position, SplitAction.UplaodImage), configuration));
            button(row, R.id.btnSplit).setTouchListener(v -> {
                // The transaction goes into module shared data under "selectedCategoryTransaction"
                // before the split dialog opens.
                moduleContainerCallback.addSharedDataObj("selectedCategoryTransaction", at(position, SplitAction.Split));
                serviceModel.showSplitDialog(this, configuration);
            });
            button(row, R.id.btnUnsplit).setTouchListener(v -> serviceModel.confirmUnsplitTransaction(this, at(position, SplitAction.UnsplitAll), configuration));
            LinearLayout splits = row.findViewById(R.id.llSplits);
            if (isSplit) {
                for (ExpenseSplit split : transaction.getListExpenseSplit()) {
                    View splitRow = getLayoutInflater().inflate(R.layout.item_expense_split, splits, false);
                    BaseMethods.assignWidgetProperties((ViewGroup) splitRow, appWidgetsProperties);
                    label(splitRow, R.id.lblSplitAmount, symbol + split.getSplitAmount());
                    // Each split row captures its own split together with its parent row's
                    // position.
                    button(splitRow, R.id.btnRemoveSplit).setTouchListener(v -> serviceModel.confirmSplitRemoval(this, at(position, SplitAction.Unsplit), split, configuration));
                    splits.addView(splitRow);
                }
            }
            llTransactions.addView(row);
        }
    }

    /** The transaction at that position, with the position and action put into the configuration. */
    private CategoryTransaction at(int position, SplitAction action) {
        configuration.setPosition(position);
        configuration.setAction(action);
        return transactions.get(position);
    }

    @Override
    public void splitSuccessCallback(CategoryTransactionResponse response, int position, SplitAction action) {
        // The list size is unchanged, so the other positions stay valid. The new transaction's
        // receipts and splits decide its buttons when it is redrawn.
        transactions.set(position, response.getTransaction());
        draw();
    }

    /** The export sheet's choice: the chart goes to the server with the card and the format. */
    @Override
    public void onDataSelected(ConcurrentHashMap<String, Object> selectedData) {
        // A null choice means the export dialog returned nothing, so nothing is uploaded.
        if (selectedData == null) {
            return;
        }
        Map<String, String> chartData = new HashMap<>();
        chartData.put("requestBean.cardNo", configuration.getCardNumber());
        Map<String, Object> exportData = new HashMap<>();
        exportData.put("requestBean.exportFormat", selectedData.get("exportFormat"));
        serviceModel.uploadChartExport(this, chart(), chartData, "T", exportData);
    }

    private Bitmap chart() {
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out list (0×0) gives
        // a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, llTransactions.getWidth()), Math.max(1, llTransactions.getHeight()), Bitmap.Config.ARGB_8888);
        // Draws the rows exactly as they currently appear, including hidden buttons left out.
        llTransactions.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected InputStream getNewFileContent() {
        // Returns whatever stream sits in module shared data under "inputStream", or null if none.
        return (InputStream) moduleContainerCallback.getSharedObjData("inputStream");
    }
}
