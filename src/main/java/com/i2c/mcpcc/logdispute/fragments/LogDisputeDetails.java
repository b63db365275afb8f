/*
 * Loads the current card's dispute data when the screen starts and turns it into two selector data
 * sets. Transactions are keyed by transaction id and labelled with merchant and amount; dispute
 * types are keyed by the type map's keys. The full response is kept because proceed needs the
 * TransactionHistory objects, not just the selected keys. On Continue, proceed writes the matched
 * transaction, card, type key, note, payload and a from-details flag to shared data, then moves
 * on.
 */
package com.i2c.mcpcc.logdispute.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.disputetransactions.models.LogDisputeData;
import com.i2c.mcpcc.disputetransactions.models.LogDisputeType;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.logdispute.model.DisputedTransactionsDAO;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.networking.services.LogDisputeService;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.DefaultInputWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * First step of a dispute: the current card's transaction to dispute and the dispute type, from
 * the server's dispute data (selector data sets "DisputeTransactions" and "DisputeTypes"), and an
 * optional note. Continue hands them to DisputeAdditionalInfo through the shared data it reads.
 */
public class LogDisputeDetails extends MCPBaseFragment {
    /**
     * Set only in onSuccess. proceed reads its transaction list and passes it on whole as
     * "DisputePayload".
     */
    private LogDisputeData disputeData;
    /**
     * The card whose dispute data is requested. It is shared again as "DisputeSelectedCard", so
     * the later steps use the same card.
     */
    private CardDao card;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = LogDisputeDetails.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_log_dispute_details, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView()).setTouchListener(v -> proceed());
        initMandatoryWidgets();
        card = AppSession.getInstance().getCurrentCard();
        // The progress dialog stays up until one of the two callbacks hides it.
        showProgressDialog();
        AppManager.getServiceManager().getService(LogDisputeService.class).getLogDisputeData(card.getCardReferenceNo())
                .enqueue(new RetrofitCallback<ServerResponse<LogDisputeData>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<LogDisputeData> response) {
                        hideProgressDialog();
                        disputeData = response.getResponsePayload();
                        List<KeyValuePair> transactions = new ArrayList<>();
                        for (TransactionHistory t : disputeData.getTransactionList()) {
                            // For example, id "T1", merchant "Cafe", symbol "$" and amount 12.5
                            // give key "T1" with label "Cafe $12.5". The amount is joined as
                            // returned, with no formatting.
                            transactions.add(new KeyValuePair(t.getTransId(), t.getMerchantName() + " " + t.getCurrencySymbol() + t.getAmount()));
                        }
                        List<KeyValuePair> types = new ArrayList<>();
                        for (Map.Entry<String, LogDisputeType> type : disputeData.getDisputeTypesMap().entrySet()) {
                            // The map key becomes the selector key later shared as
                            // selectedDisputeType; the label is the type's description.
                            types.add(new KeyValuePair(type.getKey(), type.getValue().getDisputeTypeDesc()));
                        }
                        CacheManager.getInstance().addSelectorDataSets("DisputeTransactions", transactions);
                        CacheManager.getInstance().addSelectorDataSets("DisputeTypes", types);
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        hideProgressDialog();
                        super.onError(responseCodes);
                    }
                });
    }

    /**
     * Resolves a BaseWidgetView by id to its inner widget. The id must hold a selector, or the
     * cast throws ClassCastException.
     */
    private SelectorInputWidget selector(int id) {
        return (SelectorInputWidget) ((BaseWidgetView) contentView.findViewById(id)).getWidgetView();
    }

    private void proceed() {
        // The selected key is a transaction id, because those are the keys of the
        // "DisputeTransactions" set.
        String transId = selector(R.id.transactionSelector).getSelectedKey();
        // The id is matched back to the full TransactionHistory. A match is wrapped as a one-item
        // list for both the selected-transactions entry and the DisputedTransactionsDAO. With no
        // match, neither entry is written.
        for (TransactionHistory t : disputeData.getTransactionList()) {
            if (t.getTransId().equals(transId)) {
                List<TransactionHistory> selected = Collections.singletonList(t);
                moduleContainerCallback.addSharedDataObj("DisputeSelectedTrans", selected);
                moduleContainerCallback.addSharedDataObj("DisputeTransactionInfo", new DisputedTransactionsDAO(selected));
            }
        }
        // The card, type key, note and payload are written whether or not a transaction matched.
        moduleContainerCallback.addSharedDataObj("DisputeSelectedCard", card);
        moduleContainerCallback.addSharedDataObj("selectedDisputeType", selector(R.id.disputeTypeSelector).getSelectedKey());
        moduleContainerCallback.addSharedDataObj("additional_note_text",
                ((DefaultInputWidget) ((BaseWidgetView) contentView.findViewById(R.id.etAdditionalNote)).getWidgetView()).getText());
        moduleContainerCallback.addSharedDataObj("DisputePayload", disputeData);
        // Marks the next step as reached from this screen.
        moduleContainerCallback.addSharedDataObj(DisputeAdditionalInfo.TAG_IS_FROM_DISPUET_DETAIL, true);
        moduleContainerCallback.goNext();
    }
}
