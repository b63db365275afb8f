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
 * instead. A pick is reported to the fragment's onDataSelectorSelected(pair, this).
 * SHOW_TOGGLE "0" or IS_READ_ONLY "1" make it not selectable.
 */
public class SelectorInputWidget extends AbstractInputWidget implements DataSelectorCallback, DataFetcherCallback {

    public KeyValuePair selectedData;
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

    private BaseFragment findFragment() {
        if (parentFragment != null) return parentFragment;
        try {
            Fragment f = FragmentManager.findFragment(this);
            while (f != null && !(f instanceof BaseFragment)) f = f.getParentFragment();
            return (BaseFragment) f;
        } catch (IllegalStateException e) {
            return null;
        }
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
        if (fragment != null) fragment.onDataSelectorSelected(data, this);
        onInputChanged(getText());
    }

    /** Selects the pair without telling the fragment. */
    public void initSelector(KeyValuePair pair) {
        selectedData = pair;
        tvValue.setText(pair != null ? pair.getValue() : null);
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
    }
}
