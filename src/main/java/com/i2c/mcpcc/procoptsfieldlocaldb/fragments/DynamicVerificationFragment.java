package com.i2c.mcpcc.procoptsfieldlocaldb.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.fragment.DynamicFormFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.procoptsfieldlocaldb.response.ResponsePayload;
import com.i2c.mcpcc.response.ProcGroup;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mcpcc.verification.model.FormConfigurations;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.AbstractWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A form screen that verifies the user (or collects fields) for the card currentCard:
 * sendApiRequest(action, request, callback) draws the verification form, and its button sends
 * POST api/{action} with the request and the entered values as the JSON body; the callback gets
 * a successful answer.
 */
public abstract class DynamicVerificationFragment extends DynamicFormFragment {

    /** The card the verification is for. */
    public CardDao currentCard;

    /** The texts of the verification form (top label, button). */
    private FormConfigurations configurations;
    private String action;
    private Object request;
    private ApiCallback<?> callback;

    /** A successful answer of sendApiRequest: its payload read as a T, and the whole answer. */
    public abstract static class ApiCallback<T> {
        private final Class<T> type;

        public ApiCallback(Class<T> type) {
            this.type = type;
        }

        public abstract void onResponse(T response, ServerResponse<HashMap<String, Object>> serverResponse);

        void deliver(Gson gson, ServerResponse<HashMap<String, Object>> answer) {
            Object payload = answer.getResponsePayload();
            onResponse(payload == null ? null : gson.fromJson(gson.toJsonTree(payload), type), answer);
        }
    }

    /** Retrofit interface of the generic form calls. */
    public interface GenericFormService {
        @POST("api/{action}")
        Call<ServerResponse<HashMap<String, Object>>> send(
                @Path(value = "action", encoded = true) String action, @Body Object request);
    }

    public CardDao getCurrentCard() {
        return currentCard;
    }

    public void setCurrentCard(CardDao currentCard) {
        this.currentCard = currentCard;
    }

    public FormConfigurations getConfigurations() {
        return configurations;
    }

    public void setConfigurations(FormConfigurations configurations) {
        this.configurations = configurations;
    }

    @Override
    public String getVCID() {
        return vc_id;
    }

    /**
     * Draws the verification form (layout dynamic_verification_form) into the container
     * getViewResId(): the configured top label, this vc's input widgets whose CONTAINER_ID names that
     * container (in ORDER, of type WIDGET_TYPE_ID), the button (enabled once the mandatory inputs
     * are filled) and btnVerifyCancel (btnCancel()). The button sends the request to api/{action}.
     */
    public void sendApiRequest(String action, Object request, ApiCallback<?> callback) {
        this.action = action;
        this.request = request;
        this.callback = callback;
        ViewGroup container = contentView == null ? null : contentView.findViewById(getViewResId());
        if (container == null) {
            return;
        }
        container.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(R.layout.dynamic_verification_form, container, true);
        assignProperties(container, appWidgetsProperties);
        LabelWidget label = (LabelWidget) ((BaseWidgetView) container.findViewById(R.id.tvVerificationLabel)).getWidgetView();
        ButtonWidget button = (ButtonWidget) ((BaseWidgetView) container.findViewById(R.id.btnVerify)).getWidgetView();
        if (configurations != null) {
            label.setText(configurations.getLabelText());
            button.setText(configurations.getButtonText());
        }
        button.putPropertyValue(PropertyId.CHECK_MANDATORY_FIELDS.getPropertyId(), "1");
        button.setTouchListener(v -> submitVerification());
        ((ButtonWidget) ((BaseWidgetView) container.findViewById(R.id.btnVerifyCancel)).getWidgetView()).setTouchListener(v -> btnCancel());
        ViewGroup fields = container.findViewById(R.id.llVerificationFields);
        String containerName = getResources().getResourceEntryName(getViewResId());
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : appWidgetsProperties.entrySet()) {
            if (containerName.equals(e.getValue().get(VERIFY_CONTAINER_PROPERTY))) {
                keys.add(e.getKey());
            }
        }
        keys.sort((a, b) -> Double.compare(order(a), order(b)));
        for (String key : keys) {
            Map<String, String> props = appWidgetsProperties.get(key);
            BaseWidgetView field = BaseWidgetView.create(container.getContext(), props.get(PropertyId.WIDGET_TYPE_ID.getPropertyId()), key, props);
            if (field != null) {
                field.setId(getResources().getIdentifier(key, "id", container.getContext().getPackageName()));
                fields.addView(field);
            }
        }
        container.post(() -> initMandatoryWidgets(fields));
    }

    /**
     * Draws the security fields the server asks for into the container getViewResId(): one input per
     * field, keyed by its procFieldId (labelled with its fieldName and mandatory, unless this vc's
     * entry of that key configures it; with isFilterEnabled() only the fields this vc configures);
     * getParametersValues() sends each value under that key.
     */
    public void drawVerificationFields(List<ProcOptFieldList> fieldList) {
        ViewGroup container = contentView == null ? null : contentView.findViewById(getViewResId());
        if (container == null || fieldList == null) {
            return;
        }
        container.removeAllViews();
        for (ProcOptFieldList f : fieldList) {
            if (isFilterEnabled() && appWidgetsProperties.get(f.getProcFieldId()) == null) {
                continue;
            }
            Map<String, String> props = new HashMap<>();
            props.put(PropertyId.LBL_MSG_ID.getPropertyId(), f.getFieldName());
            props.put(PropertyId.IS_MANDATORY.getPropertyId(), "1");
            if (appWidgetsProperties.get(f.getProcFieldId()) != null) {
                props.putAll(appWidgetsProperties.get(f.getProcFieldId()));
            }
            String type = props.get(PropertyId.WIDGET_TYPE_ID.getPropertyId());
            BaseWidgetView field = BaseWidgetView.create(container.getContext(), type != null ? type : "DefaultInputWgt", f.getProcFieldId(), props);
            if (field != null) {
                container.addView(field);
            }
        }
        container.post(() -> initMandatoryWidgets(container));
    }

    /**
     * Draws the fields of the payload's groups as drawVerificationFields(List) does, each showing its
     * stored value (a selector: the item of that key or shown value), unless a configuration without
     * prefillValues is set.
     */
    public void drawVerificationFields(ResponsePayload payload) {
        List<ProcOptFieldList> fields = new ArrayList<>();
        if (payload != null && payload.getVerificationFields() != null) {
            for (ProcGroup group : payload.getVerificationFields()) {
                if (group != null && group.getProcOptFieldList() != null) {
                    fields.addAll(group.getProcOptFieldList());
                }
            }
        }
        drawVerificationFields(fields);
        ViewGroup container = contentView == null ? null : contentView.findViewById(getViewResId());
        if (container == null || (configurations != null && !configurations.isPrefillValues())) {
            return;
        }
        for (ProcOptFieldList f : fields) {
            View view = container.findViewWithTag(f.getProcFieldId());
            if (view instanceof BaseWidgetView && f.getFieldValue() != null) {
                showValue(((BaseWidgetView) view).getWidgetView(), f.getFieldValue());
            }
        }
    }

    private static void showValue(AbstractWidget widget, String value) {
        if (widget instanceof SelectorInputWidget) {
            String source = widget.getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId());
            List<KeyValuePair> items = source == null ? null : CacheManager.getInstance().getSelectorDataSet(source);
            for (KeyValuePair item : items != null ? items : new ArrayList<KeyValuePair>()) {
                if (value.equalsIgnoreCase(item.getKey()) || value.equalsIgnoreCase(item.getValue())) {
                    ((SelectorInputWidget) widget).initSelector(item);
                }
            }
        } else if (widget instanceof AbstractInputWidget) {
            ((AbstractInputWidget) widget).setText(value);
        }
    }

    private double order(String key) {
        try {
            return Double.parseDouble(appWidgetsProperties.get(key).get(VERIFY_ORDER_PROPERTY));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    /** Sends the pending request, with the entered values added, to api/{action}. */
    private void submitVerification() {
        final Gson gson = new Gson();
        JsonObject body = request == null ? new JsonObject() : gson.toJsonTree(request).getAsJsonObject();
        for (Map.Entry<String, String> e : getParametersValues().entrySet()) {
            body.addProperty(e.getKey(), e.getValue());
        }
        final ApiCallback<?> answerTo = callback;
        showProgressDialog();
        com.i2c.mobile.base.manager.AppManager.getServiceManager().getService(GenericFormService.class)
                .send(action, body).enqueue(new RetrofitCallback<ServerResponse<HashMap<String, Object>>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<HashMap<String, Object>> response) {
                        hideProgressDialog();
                        answerTo.deliver(gson, response);
                    }

                    @Override
                    protected void onError(ResponseCodes responseCode) {
                        hideProgressDialog();
                        super.onError(responseCode);
                    }
                });
    }

    /** Empties the widget data that the form's widgets show through their DATA_SOURCE, so that a redraw shows them empty. */
    public void clearSavedVCWidgetSourcesMap() {
        Map<String, String> widgetData = com.i2c.mobile.base.cache.CacheManager.getInstance().getWidgetData();
        for (BaseWidgetView view : getVCWidgets()) {
            String source = view.getWidgetView() == null ? null : view.getWidgetView().getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId());
            if (source != null && widgetData != null && widgetData.containsKey(source)) {
                com.i2c.mobile.base.cache.CacheManager.getInstance().addWidgetData(source, "");
            }
        }
    }

    /** The form's cancel button: one screen back. */
    public void btnCancel() {
        moduleContainerCallback.goPrev();
    }

    public boolean isFilterEnabled() {
        return false;
    }
}
