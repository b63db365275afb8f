/*
 * Binds each restriction to a row's widgets. The limit shows with the card's currency only when
 * the restriction asks for it. The switch writes its state straight into the RestrictionList item,
 * so the caller's list holds the user's choices, and the listener is only told that something
 * changed. setDataList swaps the card and the list without notifying the adapter, so the caller
 * has to notify it for the rows to redraw.
 */
package com.i2c.mcpcc.merchant_restrictions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.merchant_restrictions.model.RestrictionList;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.ToggleBtnWgt;

import java.util.List;
import java.util.Map;

/**
 * The merchant restrictions of a card, one row each: name, description, the card's limit (when
 * showAmountField is "Y") and a switch that sets restrictionAllowed "Y"/"N" and tells the listener.
 */
public class MerchantRestrictionsAdapter extends RecyclerView.Adapter<MerchantRestrictionsAdapter.ViewHolder> {

    private final BaseFragment fragment;
    private final OnItemChangeListener listener;
    /**
     * Handed, together with the fragment, to each ViewHolder's base class.
     */
    private final Map<String, Map<String, String>> appWidgetsProperties;
    /**
     * Supplies the currency code and symbol for the limit; it must be non-null whenever any row
     * shows its amount, because onBindViewHolder reads it there unchecked.
     */
    private CardDao card;
    private List<RestrictionList> restrictions;

    public MerchantRestrictionsAdapter(BaseFragment fragment, OnItemChangeListener listener, CardDao card,
                                       List<RestrictionList> restrictions, Map<String, Map<String, String>> appWidgetsProperties) {
        this.fragment = fragment;
        this.listener = listener;
        this.card = card;
        this.restrictions = restrictions;
        this.appWidgetsProperties = appWidgetsProperties;
    }

    /** Shows another card's restrictions. */
    public void setDataList(CardDao card, List<RestrictionList> restrictions) {
        this.card = card;
        this.restrictions = restrictions;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the restrictions arrive.
        return restrictions == null ? 0 : restrictions.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_restriction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambda below captures this item, so the switch writes back into this row's own
        // object.
        RestrictionList item = restrictions.get(position);
        holder.name.setText(item.getRestrictionName());
        holder.description.setText(item.getRestrictionDesc());
        // The comparison runs on the literal, so "y" also shows the limit and a null flag hides it
        // without a null check.
        if ("Y".equalsIgnoreCase(item.getShowAmountField())) {
            holder.limit.setVisibility(View.VISIBLE);
            holder.limit.setAmountText(card.getCurrencyCode(), card.getCurrencySymbol(), item.getCardParamMaxVal());
        } else {
            holder.limit.setVisibility(View.GONE);
        }
        // Example: restrictionAllowed "N" shows the switch off; turning it on stores "Y" in the
        // item and calls onItemChange.
        holder.allowed.setState("Y".equalsIgnoreCase(item.getRestrictionAllowed()));
        // The listener is set anew on each bind, tying a recycled row to the restriction it now
        // shows.
        holder.allowed.setStateChangeListener(on -> {
            item.setRestrictionAllowed(on ? "Y" : "N");
            listener.onItemChange();
        });
    }

    /**
     * Inner rather than static, because its constructor passes the adapter's widget properties and
     * fragment to the base holder.
     */
    public class ViewHolder extends BaseRecycleViewHolder<RestrictionList> {
        final LabelWidget name;
        final LabelWidget description;
        final LabelWidget limit;
        final ToggleBtnWgt allowed;

        ViewHolder(View view) {
            super(view, appWidgetsProperties, fragment);
            // Each id holds a BaseWidgetView; the real widget is its getWidgetView, cast to the
            // type the layout places there.
            name = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.lblRestrictionName)).getWidgetView();
            description = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.lblRestrictionDesc)).getWidgetView();
            limit = (LabelWidget) ((BaseWidgetView) view.findViewById(R.id.lblRestrictionLimit)).getWidgetView();
            allowed = (ToggleBtnWgt) ((BaseWidgetView) view.findViewById(R.id.tglRestrictionAllowed)).getWidgetView();
        }
    }

    /** A row was changed by the user. */
    public interface OnItemChangeListener {
        void onItemChange();
    }
}
