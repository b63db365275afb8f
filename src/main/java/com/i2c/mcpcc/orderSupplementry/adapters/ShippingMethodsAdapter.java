/*
 * A RecyclerView adapter that lists shipping options as bordered cards, each showing a title, a
 * description and, when extras are present, a fixed amount formatted with the selected card
 * program's currency code and symbol. Tapping a card stores that option as the selection and
 * rebinds every row. The selected row's border takes the app secondary theme color, and each other
 * row's border takes its container's background color. Callers read the choice through
 * getSelectedShippingMethod, which returns null until a row has been tapped.
 */
package com.i2c.mcpcc.orderSupplementry.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.orderSupplementry.model.CardProgram;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ContainerWidget;
import com.i2c.mobile.base.widget.LabelWidget;

import java.util.List;
import java.util.Map;

public class ShippingMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity context;
    private final Map<String, Map<String, String>> appWidgetsProperties;
    private final List<ListResponse> shippingMethodsList;
    private final CardProgram selectedProgram;
    /**
     * Null until the first tap; rows are matched against it by key, ignoring case, rather than by
     * object identity.
     */
    private ListResponse selectedShippingMethod;

    /**
     * Initializes the shipping methods adapter.
     *
     * @param context              activity reference.
     * @param listMeta             list which is to be displayed.
     * @param appWidgetsProperties Map containing widgets properties.
     * @param selectedProgram      card program whose currency formats the amounts.
     */
    public ShippingMethodsAdapter(Activity context, List<ListResponse> listMeta, Map<String, Map<String, String>> appWidgetsProperties, CardProgram selectedProgram) {
        this.context = context;
        this.selectedProgram = selectedProgram;
        this.appWidgetsProperties = appWidgetsProperties;
        shippingMethodsList = listMeta;
    }

    /**
     * Builds a stroked rounded shape that replaces the row background, using the container's
     * corner radius and a 2-unit stroke scaled through heightAdjustment; a null or empty color
     * falls back to the container's background color, and Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private void addCardBorder(MyViewHolder cardHolder, String borderColor) {
        if (BaseMethods.isNullOrEmptyString(borderColor)) {
            borderColor = cardHolder.cvContainerWidget.getPropertyValue(PropertyId.BG_COLOR.getPropertyId());
        }
        int radius = BaseMethods.heightAdjustment(cardHolder.cvContainerWidget.getPropertyValue(PropertyId.CONTAINER_CORNER_RADIUS.getPropertyId()), context);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radius);
        int strokeWidth = BaseMethods.heightAdjustment("2", context);
        shape.setStroke(strokeWidth, Color.parseColor(borderColor));
        cardHolder.rlShippingMethod.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return (shippingMethodsList == null) ? 0 : shippingMethodsList.size();
    }

    public ListResponse getSelectedShippingMethod() {
        return selectedShippingMethod;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        ListResponse shippingMethod = shippingMethodsList.get(position);

        // Null or empty title and description are shown as empty text so a recycled row never
        // keeps the previous item's text.
        String value = (BaseMethods.isNullOrEmptyString(shippingMethod.getValue())) ? "" : shippingMethod.getValue();
        ((LabelWidget) viewHolder.tvShippingMethodTitle.getWidgetView()).setText(value);
        String desc = !BaseMethods.isNullOrEmptyString(shippingMethod.getDesc()) ? shippingMethod.getDesc() : "";
        ((LabelWidget) viewHolder.tvShippingMethodDesc.getWidgetView()).setText(desc);
        // Rows without extras get the amount cleared; otherwise a recycled holder would still show
        // another option's price.
        if (shippingMethod.getExtras() != null) {
            // When the label already holds text, as on a recycled holder, the widget is redrawn
            // before the new amount is set.
            if (!BaseMethods.isNullOrEmptyString(((LabelWidget) viewHolder.tvAmountText.getWidgetView()).getText())) {
                viewHolder.tvAmountText.redrawWidget();
            }
            ((LabelWidget) viewHolder.tvAmountText.getWidgetView()).setAmountText(selectedProgram.getCardProgCurrencyCode(),selectedProgram.getCardProgCurrencySymbol(),shippingMethod.getExtras().getFixRate());
        } else {
            ((LabelWidget) viewHolder.tvAmountText.getWidgetView()).setText("");
        }

        // Because the match is by key ignoring case, two entries whose keys differ only in case
        // would both be highlighted.
        if(selectedShippingMethod!=null && selectedShippingMethod.getKey().equalsIgnoreCase(shippingMethod.getKey())){
            addCardBorder(viewHolder, Methods.getAppProperty("app_secondary_theme_color"));
        }else {
            addCardBorder(viewHolder, null);
        }
        // The listener is replaced on every bind and captures this position's item, so a tap
        // selects whatever the row currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedShippingMethod = shippingMethod;
                // A full refresh is used so the previously selected row is rebound with the plain
                // border as well.
                ShippingMethodsAdapter.this.notifyDataSetChanged();

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = context.getLayoutInflater().inflate(R.layout.item_shipping_method, parent, false);
        return new MyViewHolder(view);
    }

    private class MyViewHolder extends BaseRecycleViewHolder {

        BaseWidgetView tvShippingMethodTitle;
        BaseWidgetView tvShippingMethodDesc;
        BaseWidgetView tvAmountText;
        RelativeLayout rlShippingMethod;
        ContainerWidget cvContainerWidget;


        MyViewHolder(View vi) {
            super(vi, appWidgetsProperties);
            tvShippingMethodTitle = (BaseWidgetView) vi.findViewById(R.id.tvShippingMethodTitle);
            tvShippingMethodDesc = (BaseWidgetView) vi.findViewById(R.id.tvShippingMethodDesc);
            tvAmountText = (BaseWidgetView) vi.findViewById(R.id.tvAmountText);
            rlShippingMethod = vi.findViewById(R.id.rlShippingMethod);
            // The container view is unwrapped to its inner ContainerWidget, which supplies the
            // background color and corner radius used by addCardBorder.
            cvContainerWidget = (ContainerWidget) ((BaseWidgetView) vi.findViewById(R.id.cvContainerWidget)).getWidgetView();
        }
    }
}
