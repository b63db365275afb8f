/*
 * Shows one row per card with wallet buttons for it. The three wallet flags are fixed at
 * construction from status strings. Per row, onBindViewHolder combines those flags with the item's
 * Google token, Samsung token and card status to decide which buttons are visible. Every button
 * goes through bind, which first tells the optional buttonListener and then calls the matching
 * WalletActionCallback method. updateDataSet replaces the adapter's own copy of the list and
 * redraws every row.
 */
package com.i2c.mcpcc.appprovisioning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.appprovisioning.model.WalletCardItem;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.LabelWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's cards with what each wallet can do for them: a wallet whose status is SUPPORTED shows
 * its buttons (Google Pay: add, or remove once the card's token is active; Samsung Pay: add; the
 * phone (NFC) wallet: add, or the card's status, change of status, pay and remove once enrolled).
 */
public class WalletInAppAdapter extends RecyclerView.Adapter<WalletInAppAdapter.ViewHolder> {

    /** What the user asked of a card's row. */
    public interface WalletActionCallback {
        void addToGoogleWallet(int position, WalletCardItem cardItem);

        void deleteFromGoogleWallet(int position, WalletCardItem cardItem);

        void addToSamsungWallet(int position, WalletCardItem cardItem);

        /**
         * This method, unlike the other add and remove calls, receives no row position.
         */
        void addToNFCWallet(WalletCardItem cardItem);

        void deleteFromNfcWallet(int position, WalletCardItem cardItem);

        void openCardStatusSelector(WalletCardItem cardItem);

        /**
         * onBindViewHolder passes the card's id as the first argument.
         */
        void proceedWithPayment(String contactless, Context context);
    }

    /**
     * A wallet is enabled only when its status string is exactly this value. A null or any other
     * status disables it.
     */
    private static final String SUPPORTED = "SUPPORTED";
    /** TapAndPay's state of an active token. */
    private static final String TOKEN_ACTIVE = "5";

    private final Context context;
    private final WalletActionCallback callback;
    private final Map<String, Map<String, String>> appWidgetsProperties;
    private final boolean samsungPay;
    private final boolean googlePay;
    private final boolean nfcWallet;
    private final boolean nfcStatusUpdateAllowed;
    /**
     * The adapter owns this copy, so changes to the caller's list show only after the next
     * updateDataSet.
     */
    private final List<WalletCardItem> items = new ArrayList<>();
    /**
     * This field may stay null, in which case bind skips it.
     */
    private View.OnClickListener buttonListener;

    public WalletInAppAdapter(Context context, WalletActionCallback callback, Map<String, Map<String, String>> appWidgetsProperties,
                              String samsungPayStatus, String googlePayStatus, String nfcWalletStatus, boolean nfcStatusUpdateAllowed) {
        this.context = context;
        this.callback = callback;
        this.appWidgetsProperties = appWidgetsProperties;
        this.samsungPay = SUPPORTED.equals(samsungPayStatus);
        this.googlePay = SUPPORTED.equals(googlePayStatus);
        this.nfcWallet = SUPPORTED.equals(nfcWalletStatus);
        this.nfcStatusUpdateAllowed = nfcStatusUpdateAllowed;
    }

    /** Told of every button tapped in a row, before its action. */
    public void registerButtonListener(View.OnClickListener listener) {
        this.buttonListener = listener;
    }

    /**
     * Clears the list and copies in the new items, then refreshes every row. A null dataSet makes
     * addAll throw before anything is refreshed.
     */
    public void updateDataSet(List<WalletCardItem> dataSet) {
        items.clear();
        items.addAll(dataSet);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wallet_in_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WalletCardItem item = items.get(position);
        // The full masked number is preferred, and the last four digits are used when it is null.
        String number = item.getFullMaskedCardNo() != null ? item.getFullMaskedCardNo() : item.getCardLastFour();
        ((LabelWidget) holder.lblCardName.getWidgetView()).setText((item.getCardHolderName() == null ? "" : item.getCardHolderName() + " ") + number);
        // The row counts as active on Google Pay only when the token state is exactly "5".
        boolean googleActive = TOKEN_ACTIVE.equals(item.getGoogleToken());
        // The add and remove Google Pay buttons depend on the same flag, so at most one of them is
        // shown.
        bind(holder.btnAddGooglePay, googlePay && !googleActive, () -> callback.addToGoogleWallet(position, item));
        bind(holder.btnRemoveGooglePay, googlePay && googleActive, () -> callback.deleteFromGoogleWallet(position, item));
        // The Samsung Pay add button appears only while the card's Samsung token is "NA". No
        // Samsung remove button exists.
        bind(holder.btnAddSamsungPay, samsungPay && "NA".equals(item.getSamsungToken()), () -> callback.addToSamsungWallet(position, item));
        // A card is enrolled in the phone wallet when that wallet is supported and the card status
        // is anything but "NA". With the wallet unsupported, every NFC button and the status label
        // stay hidden.
        boolean enrolled = nfcWallet && !"NA".equals(item.getCardStatus());
        // The add button is shown exactly when the phone wallet is supported and the status is
        // "NA".
        bind(holder.btnAddNfcWallet, nfcWallet && !enrolled, () -> callback.addToNFCWallet(item));
        holder.lblNfcStatus.setVisibility(enrolled ? View.VISIBLE : View.GONE);
        ((LabelWidget) holder.lblNfcStatus.getWidgetView()).setText(item.getCardStatus());
        // Changing the status also requires the nfcStatusUpdateAllowed flag given at construction.
        bind(holder.btnNfcStatus, enrolled && nfcStatusUpdateAllowed, () -> callback.openCardStatusSelector(item));
        // Paying is offered only when the status is exactly "ACTIVE", and the card's id is passed
        // on.
        bind(holder.btnPayNfc, enrolled && "ACTIVE".equals(item.getCardStatus()), () -> callback.proceedWithPayment(item.getCardId(), context));
        bind(holder.btnRemoveNfcWallet, enrolled, () -> callback.deleteFromNfcWallet(position, item));
    }

    /**
     * Sets the visibility and replaces the click listener on every bind, so a recycled holder acts
     * on the item it now shows. Hidden buttons still get a listener.
     */
    private void bind(BaseWidgetView button, boolean shown, Runnable action) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        ((ButtonWidget) button.getWidgetView()).setOnClickListener(v -> {
            // The shared listener runs before the row's own action.
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
            action.run();
        });
    }

    /**
     * This is an inner class, so each holder passes the adapter's appWidgetsProperties to its
     * base.
     */
    class ViewHolder extends BaseRecycleViewHolder<WalletCardItem> {
        final BaseWidgetView lblCardName;
        final BaseWidgetView btnAddGooglePay;
        final BaseWidgetView btnRemoveGooglePay;
        final BaseWidgetView btnAddSamsungPay;
        final BaseWidgetView btnAddNfcWallet;
        final BaseWidgetView lblNfcStatus;
        final BaseWidgetView btnNfcStatus;
        final BaseWidgetView btnPayNfc;
        final BaseWidgetView btnRemoveNfcWallet;

        ViewHolder(View view) {
            super(view, appWidgetsProperties);
            lblCardName = view.findViewById(R.id.lblCardName);
            btnAddGooglePay = view.findViewById(R.id.btnAddGooglePay);
            btnRemoveGooglePay = view.findViewById(R.id.btnRemoveGooglePay);
            btnAddSamsungPay = view.findViewById(R.id.btnAddSamsungPay);
            btnAddNfcWallet = view.findViewById(R.id.btnAddNfcWallet);
            lblNfcStatus = view.findViewById(R.id.lblNfcStatus);
            btnNfcStatus = view.findViewById(R.id.btnNfcStatus);
            btnPayNfc = view.findViewById(R.id.btnPayNfc);
            btnRemoveNfcWallet = view.findViewById(R.id.btnRemoveNfcWallet);
        }
    }
}
