/*
 * Renders a RadioGroup with one button per KeyValuePair given to intiData, each labelled with its
 * pair's value. Button ids are the index plus one. The group's checked-change listener maps the id
 * back to a list index, stores that pair as the selection and passes its key to the callback set
 * by setQuestionCall. intiData resets buttons, list and selection together, so ids stay in step
 * with items.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.i2c.mobile.base.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/** Radio buttons, one a pair (its value shown); a choice tells the callback the pair's key. */
public class RadioBtnSelectorWidget extends AbstractWidget {

    public interface Callback {
        void radioSelectorChange(String value);
    }

    private final RadioGroup group;
    private final List<KeyValuePair> items = new ArrayList<>();
    private Callback callback;
    private KeyValuePair selected;

    public RadioBtnSelectorWidget(Context context) {
        this(context, null);
    }

    public RadioBtnSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        group = new RadioGroup(context);
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // Ids start at 1, so id 3 maps to index 2. A cleared check (-1) or an out-of-range id
            // is ignored, and the previous selection is kept.
            int i = checkedId - 1;
            if (i < 0 || i >= items.size()) return;
            selected = items.get(i);
            if (callback != null) callback.radioSelectorChange(selected.getKey());
        });
    }

    @Override
    public String getWidgetTypeId() {
        return "RadioBtnSelectorWgt";
    }

    /** Shows one radio button a pair. */
    public void intiData(List<KeyValuePair> list) {
        group.removeAllViews();
        items.clear();
        // Dropping the selection here stops getSelectedKeyValue from returning a pair from the old
        // list. A null list leaves the group empty.
        selected = null;
        if (list == null) return;
        items.addAll(list);
        for (int i = 0; i < items.size(); i++) {
            RadioButton b = new RadioButton(getContext());
            // The id i + 1 ties this button to items index i for the checked-change listener.
            b.setId(i + 1);
            b.setText(items.get(i).getValue());
            group.addView(b);
        }
    }

    public void setQuestionCall(Callback cb) {
        callback = cb;
    }

    public KeyValuePair getSelectedKeyValue() {
        return selected;
    }
}
