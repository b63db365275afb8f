/*
 * Builds a question label above a vertical list of checkboxes, one for each item the server
 * returns. show rebuilds both from a response. The parallel lists checks and ids keep each box at
 * the same index as its item id. Every load ends in show, on success or failure, which first
 * clears the previous captcha and then tells the listener whether details arrived. The selected
 * ids and the captcha id only read back what the last show stored.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i2c.mobile.base.listener.CaptchaWidgetCallback;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * An image-choice captcha: loadCaptchaDetails(taskId) asks the server (POST api/captcha
 * {"taskId": ...}) for a question and its items; the user ticks items. getSelectedIds() gives the
 * ticked item ids comma separated, getEncCaptchaId() the server's id of this captcha; both are sent
 * with the screen's request ("userCaptchaItems", "encCaptchaVerId").
 */
public class CaptchaWidget extends AbstractWidget {

    /** The server call of the captcha. */
    public interface CaptchaService {
        /**
         * Retrofit sends the map as the request body; without a taskId the map is empty.
         */
        @POST("api/captcha")
        Call<ServerResponse<CaptchaDetails>> getCaptcha(@Body Map<String, String> body);
    }

    /** responsePayload of api/captcha. */
    public static class CaptchaDetails {
        public String encCaptchaId;
        public String question;
        public List<Item> items;
    }

    /** One choice: its id and the text shown. */
    public static class Item {
        public String id;
        public String label;
    }

    private final TextView question;
    private final LinearLayout itemsView;
    /**
     * This list runs parallel to ids: index i of checks is the box for item i in ids, and both
     * grow and clear together.
     */
    private final List<CheckBox> checks = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private CaptchaWidgetCallback listener;
    private String encCaptchaId;

    public CaptchaWidget(Context context) {
        this(context, null);
    }

    public CaptchaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        question = new TextView(context);
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        column.addView(question);
        column.addView(itemsView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "CaptchaWgt";
    }

    public void setCaptchaWidgetListener(CaptchaWidgetCallback cb) {
        listener = cb;
    }

    public void loadCaptchaDetails() {
        loadCaptchaDetails(null);
    }

    public void loadCaptchaDetails(String taskId) {
        Map<String, String> body = new HashMap<>();
        // A null taskId leaves the key out instead of sending a null value.
        if (taskId != null) body.put("taskId", taskId);
        AppManager.getServiceManager().getService(CaptchaService.class).getCaptcha(body)
                .enqueue(new RetrofitCallback<ServerResponse<CaptchaDetails>>(getContext()) {
                    @Override
                    protected void onSuccess(ServerResponse<CaptchaDetails> response) {
                        // A null response or payload is shown as no captcha, the same as an error.
                        show(response != null ? response.getResponsePayload() : null);
                    }

                    @Override
                    protected void onError(ResponseCodes code) {
                        // Failure also clears the old captcha, so getEncCaptchaId returns null
                        // after a failed reload.
                        show(null);
                    }
                });
    }

    /** Shows the captcha (null: none loaded) and tells the listener. */
    void show(CaptchaDetails details) {
        // Resetting first makes a reload replace the items instead of appending to them.
        resetCaptcha();
        if (details != null) {
            encCaptchaId = details.encCaptchaId;
            // The question may be a message id or hold $Name$ placeholders, which are resolved
            // like a property text.
            question.setText(resolveText(getContext(), details.question));
            if (details.items != null) {
                for (Item item : details.items) {
                    CheckBox box = new CheckBox(getContext());
                    box.setText(item.label);
                    box.setTag(item.id);
                    itemsView.addView(box);
                    checks.add(box);
                    // The id is added as given, even when null; the box's tag holds the same
                    // value.
                    ids.add(item.id);
                }
            }
        }
        // This reports true whenever a payload arrived, even one with no items.
        if (listener != null) listener.onCaptchaLoaded(details != null);
    }

    /** Forgets the loaded captcha and the choices. */
    public void resetCaptcha() {
        encCaptchaId = null;
        question.setText(null);
        itemsView.removeAllViews();
        checks.clear();
        ids.clear();
    }

    /** The ticked item ids, comma separated; null when none. */
    public String getSelectedIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i).isChecked()) {
                // Example: boxes for ids a, b and c with a and c ticked give "a,c".
                if (sb.length() > 0) sb.append(',');
                sb.append(ids.get(i));
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public String getEncCaptchaId() {
        return encCaptchaId;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the widget also shows a wrapper hidden through IS_VISIBLE; hiding it leaves the
        // wrapper as it is.
        if (getParent() instanceof BaseWidgetView && visibility == View.VISIBLE) {
            ((View) getParent()).setVisibility(View.VISIBLE);
        }
    }
}
