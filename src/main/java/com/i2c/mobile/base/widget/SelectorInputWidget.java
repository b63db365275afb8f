package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.SelectorDataController;
import com.i2c.mobile.base.selector.callback.DataFetcherCallback;
import com.i2c.mobile.base.selector.callback.DataSelectorCallback;
import com.i2c.mobile.base.selector.fragment.SelectorFragment;

import java.util.List;

/**
 * Tap-to-pick input. Its list is the cache's selector data set named by DATA_SOURCE (else fetched
 * with SelectorDataController). A tap opens a SelectorFragment from the hosting BaseFragment, or,
 * with setViewControllerListener(true), calls the fragment's setSelectorWidgetListener(this, id)
 * instead. A pick is reported to the fragment's onDataSelectorSelected(pair, this), then
 * onDataSelectorSelected(pair, id) and onDataSelectorSelected(id), id being the widget's key.
 * SHOW_TOGGLE "0" or IS_READ_ONLY "1" make it not selectable. With BTN_MSG_ID the list ends with a
 * custom button, the pair ("CustomButton", its text). With FIELD_TYPE "date" the date is typed
 * (DATE_FORMAT) instead, and a whole date typed is picked as the pair (date, date).
 */
public class SelectorInputWidget extends AbstractInputWidget implements DataSelectorCallback, DataFetcherCallback {

    public static final String CUSTOM_BUTTON_KEY = "CustomButton";
    public static final String DATE_FORMAT = "MMM d, yyyy";

    public KeyValuePair selectedData;
    private android.widget.EditText dateInput;
    protected final TextView tvValue;
    private final TextView tvArrow;
    private boolean viewControllerListener;
    private boolean selectable = true;
    private BaseFragment openingFragment;

    public SelectorInputWidget(Context context) {
        this(context, null);
    }

    public SelectorInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        tvValue = new TextView(context);
        row.addView(tvValue, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tvArrow = new TextView(context);
        tvArrow.setText("\u25BE");
        row.addView(tvArrow);
        setInputView(row);
        row.setOnClickListener(v -> onTap());
        setOnClickListener(v -> onTap());
    }

    @Override
    public String getWidgetTypeId() {
        return "InputSelectorWgt";
    }

    private void onTap() {
        if (!selectable || !isEnabled()) return;
        BaseFragment fragment = findFragment();
        if (fragment == null) return;
        if (viewControllerListener) fragment.setSelectorWidgetListener(this, getWidgetId());
        else handleTouch(getWidgetProperties(), fragment);
    }

    /** Opens the picker over the fragment with this widget's data set. */
    public void handleTouch(java.util.Map<String, String> props, BaseFragment fragment) {
        openingFragment = fragment;
        String src = getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId());
        List<KeyValuePair> data = src != null ? CacheManager.getInstance().getSelectorDataSet(src) : null;
        if (data != null) onDataFetched(data);
        else if (src != null) SelectorDataController.getInstance().getData(getContext(), src, this);
    }

    @Override
    public void onDataFetched(List<KeyValuePair> data) {
        BaseFragment fragment = openingFragment != null ? openingFragment : findFragment();
        if (fragment == null || data == null) return;
        String customButton = getPropertyText(PropertyId.BTN_MSG_ID);
        if (customButton != null) {
            data = new java.util.ArrayList<>(data);
            data.add(new KeyValuePair(CUSTOM_BUTTON_KEY, customButton));
        }
        SelectorFragment selector = new SelectorFragment(fragment.getVCid());
        selector.setCallback(this);
        selector.setDataSet(data);
        selector.setSelectedData(selectedData);
        fragment.showBottomDialogWithBlurredBackground(fragment.getChildFragmentManager(), selector);
    }

    /** Selects the pair (as a pick by the user) and tells the fragment. */
    @Override
    public void onDataSelected(KeyValuePair data) {
        initSelector(data);
        BaseFragment fragment = openingFragment != null ? openingFragment : findFragment();
        if (fragment != null) {
            fragment.onDataSelectorSelected(data, this);
            fragment.onDataSelectorSelected(data, getWidgetId());
            fragment.onDataSelectorSelected(getWidgetId());
        }
        onInputChanged(getText());
    }

    /** Selects the pair without telling the fragment. */
    public void initSelector(KeyValuePair pair) {
        selectedData = pair;
        tvValue.setText(pair != null ? pair.getValue() : null);
        showDate(pair != null ? pair.getValue() : null);
        hideError();
    }

    public void setSelectedData(KeyValuePair pair) {
        initSelector(pair);
    }

    public KeyValuePair getSelectedKeyValue() {
        return selectedData;
    }

    public String getSelectedKey() {
        return selectedData != null ? selectedData.getKey() : null;
    }

    public String getSelectedValue() {
        return selectedData != null ? selectedData.getValue() : null;
    }

    /** The value sent for this selector: the selected key. */
    public String getSelectorValue() {
        return getSelectedKey();
    }

    public void clearSelection() {
        selectedData = null;
        tvValue.setText(null);
        showDate(null);
    }

    /** Shows a text chosen elsewhere (e.g. a card from the card picker). */
    public void setCustomDataSelected(String text) {
        tvValue.setText(text);
        onInputChanged(text);
    }

    @Override
    public String getText() {
        return tvValue.getText() == null ? null : tvValue.getText().toString();
    }

    @Override
    public void setText(String text) {
        tvValue.setText(text);
        showDate(text);
    }

    private void showDate(String text) {
        String shown = text == null ? "" : text;
        if (dateInput != null && !shown.equals(dateInput.getText().toString())) dateInput.setText(shown);
    }

    private static boolean isDate(String text) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(DATE_FORMAT, java.util.Locale.US);
        format.setLenient(false);
        java.text.ParsePosition position = new java.text.ParsePosition(0);
        return text.matches(".*\\d{4}") && format.parse(text, position) != null && position.getIndex() == text.length();
    }

    public void changeSelectableState(boolean selectable) {
        this.selectable = selectable;
        tvArrow.setVisibility(selectable ? View.VISIBLE : View.GONE);
        setAlpha(selectable ? 1f : 0.6f);
    }

    /** true: a tap goes to the fragment's setSelectorWidgetListener instead of the list. */
    public void setViewControllerListener(boolean flag) {
        viewControllerListener = flag;
    }

    /** Shows the widget data named by DATA_SOURCE as the text. */
    public void loadSourceText() {
        String src = getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId());
        if (src != null && CacheManager.getInstance().getWidgetData() != null) {
            String v = CacheManager.getInstance().getWidgetData().get(src);
            if (v != null) setText(v);
        }
    }

    /** Selects the first pair of the data set when nothing is selected. */
    public void setDefaultValue() {
        if (selectedData != null) return;
        String src = getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId());
        List<KeyValuePair> data = src != null ? CacheManager.getInstance().getSelectorDataSet(src) : null;
        if (data != null && !data.isEmpty()) initSelector(data.get(0));
    }

    /** Hides the arrow button. */
    public void removeButtons() {
        tvArrow.setVisibility(View.GONE);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String hint = getPropertyText(PropertyId.HINT);
        if (hint != null) tvValue.setHint(hint);
        changeSelectableState(!isFalse(PropertyId.SHOW_TOGGLE) && !isTrue(PropertyId.IS_READ_ONLY));
        if (dateInput == null && "date".equalsIgnoreCase(getPropertyValue(PropertyId.FIELD_TYPE.getPropertyId()))) {
            dateInput = new android.widget.EditText(getContext());
            dateInput.setHint(DATE_FORMAT);
            dateInput.setText(tvValue.getText());
            ((LinearLayout) tvValue.getParent()).addView(dateInput, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tvValue.setVisibility(View.GONE);
            dateInput.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    String typed = s.toString().trim();
                    if (!typed.equals(tvValue.getText().toString()) && isDate(typed)) onDataSelected(new KeyValuePair(typed, typed));
                }
            });
        }
        if (dateInput != null) tvArrow.setVisibility(View.GONE);
    }
}
