/*
 * Lays out one row holding the edit field, a hidden right image, a strip of utility buttons and a
 * hidden reveal toggle, and hands the row to the inherited setInputView. Every text change passes
 * through one watcher that regroups card digits, feeds the attached password strength meter and
 * calls the inherited onInputChanged. applyProperties sets, over the inherited properties and in
 * this order, the hint, initial text, length limit, keyboard or masking, read-only state and a
 * value from the cached widget data, so a cached value overrides TEXT.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.fragment.BaseFragment;

import java.util.List;

/**
 * A text input: hint (HINT), MAX_LENGTH cuts what is typed, KEYBOARD_TYPE ("number", "phone",
 * "email", else text), FIELD_TYPE "password" masks it with a reveal toggle, IS_READ_ONLY.
 */
public class DefaultInputWidget extends AbstractInputWidget {

    public EditText edInputField;
    public ImageView ivRightBottomImg;
    private final LinearLayout utilityButtons;
    private PasswordWidget passwordWidget;
    private boolean cardFormat;
    /**
     * The flag is set while the watcher rewrites the text, so the change event caused by that
     * rewrite returns early instead of recursing.
     */
    private boolean formatting;
    private List<?> socialOptions;

    public DefaultInputWidget(Context context) {
        this(context, null);
    }

    public DefaultInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        edInputField = new AppCompatEditText(context);
        edInputField.setSingleLine(true);
        // Zero width with weight 1 lets the field take whatever space the image, buttons and
        // toggle leave.
        row.addView(edInputField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ivRightBottomImg = new AppCompatImageView(context);
        ivRightBottomImg.setVisibility(View.GONE);
        row.addView(ivRightBottomImg);
        utilityButtons = new LinearLayout(context);
        row.addView(utilityButtons);
        multiStatesWidget = new MultiStatesWidget(context);
        multiStatesWidget.setVisibility(View.GONE);
        // The masking is applied again each time the toggle flips.
        multiStatesWidget.setOnToggle(this::applyMasking);
        row.addView(multiStatesWidget);
        setInputView(row);
        edInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The nested event from s.replace stops here, so the outer pass notifies only
                // once.
                if (formatting) return;
                if (cardFormat) {
                    formatting = true;
                    // Spaces are removed, then a space goes after each full group of four that is
                    // not at the end: "12345678" becomes "1234 5678" and "123456789" becomes "1234
                    // 5678 9".
                    String grouped = s.toString().replace(" ", "").replaceAll("(.{4})(?!$)", "$1 ");
                    if (!grouped.equals(s.toString())) s.replace(0, s.length(), grouped);
                    formatting = false;
                }
                String text = getText();
                if (passwordWidget != null) passwordWidget.validate(text);
                onInputChanged(text);
            }
        });
    }

    @Override
    public String getWidgetTypeId() {
        return "DefaultInputWgt";
    }

    @Override
    public String getText() {
        String t = edInputField.getText() == null ? "" : edInputField.getText().toString();
        // In card format the spaces added by the watcher are stripped, so callers get digits only.
        return cardFormat ? t.replace(" ", "") : t;
    }

    @Override
    public void setText(String text) {
        edInputField.setText(text);
    }

    public EditText getEdInputField() {
        return edInputField;
    }

    public PasswordWidget getPasswordWidget() {
        return passwordWidget;
    }

    /** The strength meter that follows what is typed here. */
    public void setPasswordWidget(PasswordWidget widget) {
        this.passwordWidget = widget;
    }

    private boolean isPasswordField() {
        return "password".equalsIgnoreCase(getPropertyValue(PropertyId.FIELD_TYPE.getPropertyId()));
    }

    private void applyMasking() {
        boolean reveal = multiStatesWidget.isOnStateActive();
        // The cursor position is saved because changing the input type can move it, and it is
        // restored only if it is still in range.
        int sel = edInputField.getSelectionEnd();
        edInputField.setInputType(InputType.TYPE_CLASS_TEXT | (reveal
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (sel >= 0 && sel <= edInputField.length()) edInputField.setSelection(sel);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String hint = getPropertyText(PropertyId.HINT);
        if (hint != null) edInputField.setHint(hint);
        Integer hintColor = parseColor(getPropertyValue(PropertyId.HINT_COLOR.getPropertyId()));
        if (hintColor != null) edInputField.setHintTextColor(hintColor);
        String text = getPropertyText(PropertyId.TEXT);
        // TEXT fills only an empty field, so applying the properties again does not overwrite what
        // the user typed.
        if (text != null && getText().isEmpty()) setText(text);
        int max = intProperty(PropertyId.MAX_LENGTH, -1);
        // In card format the limit also allows the grouping spaces: MAX_LENGTH 16 allows 20
        // characters. A missing or non-numeric value gives -1, which removes any filter.
        edInputField.setFilters(max > 0 ? new InputFilter[]{new InputFilter.LengthFilter(cardFormat ? max + max / 4 : max)}
                : new InputFilter[0]);
        String kb = getPropertyValue(PropertyId.KEYBOARD_TYPE.getPropertyId());
        // A password field ignores KEYBOARD_TYPE and shows the reveal toggle.
        if (isPasswordField()) {
            multiStatesWidget.setVisibility(View.VISIBLE);
            applyMasking();
        } else if (kb != null) {
            String k = kb.toLowerCase(java.util.Locale.ROOT);
            // Values are matched by substring in this order, so any value containing "num" takes
            // the number branch, and "decimal" applies only without it. Example: "email" gives an
            // email text field.
            edInputField.setInputType(k.contains("num") ? InputType.TYPE_CLASS_NUMBER
                    : k.contains("decimal") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : k.contains("phone") ? InputType.TYPE_CLASS_PHONE
                    : k.contains("email") ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    : InputType.TYPE_CLASS_TEXT);
        }
        // Only a true-like value (1, true, Y) locks the field; any other or missing value makes it
        // editable again.
        boolean readOnly = isTrue(PropertyId.IS_READ_ONLY);
        edInputField.setFocusable(!readOnly);
        edInputField.setFocusableInTouchMode(!readOnly);
        edInputField.setEnabled(!readOnly);
        loadSourceAndMaskProperty();
    }

    /** Fills the input from the widget data named by DATA_SOURCE. */
    public void loadSourceAndMaskProperty() {
        String src = getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId());
        // Nothing changes when DATA_SOURCE is unset or the cache holds no widget data; a key that
        // is not found keeps the current text.
        if (src == null || CacheManager.getInstance().getWidgetData() == null) return;
        String v = CacheManager.getInstance().getWidgetData().get(src);
        if (v != null) setText(v);
    }

    /** Shows the label from LBL_MSG_ID again (after the property changed). */
    public void setLabelMsgId() {
        String label = getPropertyText(PropertyId.LBL_MSG_ID);
        tvLabel.setText(label);
        // A null or empty label hides the label view.
        tvLabel.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setInputFocus(boolean focus) {
        if (focus) edInputField.requestFocus();
        else edInputField.clearFocus();
    }

    /** Shows the IMG_NAME image at the input's right. */
    public void setRightBottomImage() {
        int id = drawableId(getPropertyValue(PropertyId.IMG_NAME.getPropertyId()));
        if (id != 0) {
            ivRightBottomImg.setImageResource(id);
            ivRightBottomImg.setVisibility(View.VISIBLE);
        }
    }

    public void showNeutralState() {
        multiStatesWidget.setOnStateActive(false);
    }

    public void showSpecialState() {
        multiStatesWidget.setOnStateActive(true);
    }

    /** Groups the typed digits by four (card numbers); getText() gives them without spaces. */
    public void setCardFormat() {
        cardFormat = true;
        // Setting the current text again runs the watcher, so digits already present are grouped
        // at once.
        setText(getText());
    }

    /**
     * The send-money options (contacts, ...) shown as buttons beside the input, each tagged with its
     * option and drawn with the drawable "ic_&lt;option&gt;"; a tap marks it selected and tells the
     * screen's onUtilityBtnClicked(option, widget type id).
     */
    public void setSocialButton(List<?> options) {
        socialOptions = options;
        utilityButtons.removeAllViews();
        if (options == null) return;
        for (Object option : options) {
            ImageView button = new AppCompatImageView(getContext());
            // The tag is the option's string form, and the drawable name lowercases it: option
            // "Contacts" looks up "ic_contacts".
            String tag = String.valueOf(option);
            button.setTag(tag);
            button.setContentDescription(tag);
            button.setImageResource(drawableId("ic_" + tag.toLowerCase(java.util.Locale.ROOT)));
            button.setOnClickListener(v -> {
                // The button stays selected until resetUtilityBtns runs; a tap does not unselect
                // the other buttons.
                v.setSelected(true);
                BaseFragment fragment = findFragment();
                // With no hosting BaseFragment found, the tap only marks the button.
                if (fragment != null) fragment.onUtilityBtnClicked(tag, getWidgetTypeId());
            });
            utilityButtons.addView(button, new LinearLayout.LayoutParams(dp(40f), dp(40f)));
        }
    }

    /** Unselects the utility buttons. */
    public void resetUtilityBtns() {
        for (int i = 0; i < utilityButtons.getChildCount(); i++) utilityButtons.getChildAt(i).setSelected(false);
    }
}
