/*
 * Lays out a row of masked, numeric, single-character boxes as the input view, and treats their
 * joined contents as the widget's text. Four boxes are built at construction. applyProperties
 * rebuilds them to the server max length, else MAX_LENGTH, clamped to 1..12. Each box forwards
 * editor actions and focus changes to the SIWidgetListener with its own index, moves focus on
 * after a digit, and reports the joined text through onInputChanged. validate copies the server
 * min and max lengths into the properties before the parent's checks run.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.listener.SIWidgetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * PIN boxes, one digit a box. The number of boxes is the server max length (setServer_MaxLength,
 * else MAX_LENGTH, else 4); typing a digit moves to the next box.
 */
public class SeparatedInputWidget extends AbstractInputWidget {

    private final LinearLayout boxesRow;
    private final List<EditText> boxes = new ArrayList<>();
    private SIWidgetListener siWidgetListener;
    private String serverPattern;
    private String serverMaxLength;
    private String serverMinLength;

    public SeparatedInputWidget(Context context) {
        this(context, null);
    }

    public SeparatedInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxesRow = new LinearLayout(context);
        setInputView(boxesRow);
        buildBoxes(4);
    }

    @Override
    public String getWidgetTypeId() {
        return "SeparatedInputWgt";
    }

    private void buildBoxes(int count) {
        // Rebuilding only when the count changes keeps typed digits across repeated
        // applyProperties calls. A rebuild drops every box and its content.
        if (count == boxes.size()) return;
        boxesRow.removeAllViews();
        boxes.clear();
        for (int i = 0; i < count; i++) {
            // Each box's listeners capture their own position. The SIWidgetListener receives it,
            // and the focus advance uses it to find the next box.
            final int index = i;
            EditText box = new AppCompatEditText(getContext());
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Caps each box at one character; a pasted run of several digits is cut to what fits.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setOnEditorActionListener((v, actionId, event) ->
                    siWidgetListener != null && siWidgetListener.onEditorAction(v, actionId, event, index));
            box.setOnFocusChangeListener((v, hasFocus) -> {
                if (siWidgetListener != null) siWidgetListener.onFocusChangeListener(v, hasFocus, index);
            });
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                }

                @Override
                public void onTextChanged(CharSequence s, int a, int b, int c) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus moves on only when the box now holds one character and is not the
                    // last; deleting leaves focus where it is. Every change, including those made
                    // by setText, reports the whole joined text.
                    if (s.length() == 1 && index + 1 < boxes.size()) boxes.get(index + 1).requestFocus();
                    onInputChanged(getText());
                }
            });
            boxesRow.addView(box, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            boxes.add(box);
        }
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        // Empty boxes add nothing, so boxes holding "1", "", "3", "" give "13" and the positions
        // are lost.
        for (EditText b : boxes) sb.append(b.getText() == null ? "" : b.getText().toString());
        return sb.toString();
    }

    @Override
    public void setText(String text) {
        for (int i = 0; i < boxes.size(); i++) {
            // Each box gets the character at its own index, or is emptied. Characters beyond the
            // box count are dropped, so "12345" in 4 boxes shows 1234; null clears every box.
            boxes.get(i).setText(text != null && i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Puts focus back on the first box so typing restarts from the left.
        if (!boxes.isEmpty()) boxes.get(0).requestFocus();
    }

    public void setSiWidgetListener(SIWidgetListener l) {
        siWidgetListener = l;
    }

    /** The server's format of the value, e.g. "#_{4}" for four digits. */
    public void setServer_Pattern(String pattern) {
        serverPattern = pattern;
    }

    public void setServer_MaxLength(String len) {
        serverMaxLength = len;
    }

    public void setServer_MinLength(String len) {
        serverMinLength = len;
    }

    @Override
    public boolean validate() {
        // Writes the server limits under MIN_LENGTH and MAX_LENGTH just before super.validate, so
        // those checks see them. A null server value leaves the stored property as it is.
        if (serverMinLength != null) putPropertyValue(PropertyId.MIN_LENGTH.getPropertyId(), serverMinLength);
        if (serverMaxLength != null) putPropertyValue(PropertyId.MAX_LENGTH.getPropertyId(), serverMaxLength);
        return super.validate();
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        int count = 4;
        try {
            // The server max length takes precedence over MAX_LENGTH. A null property (trim
            // throws) or non-numeric text is caught and leaves 4.
            count = Integer.parseInt(serverMaxLength != null ? serverMaxLength.trim()
                    : getPropertyValue(PropertyId.MAX_LENGTH.getPropertyId()).trim());
        } catch (Exception ignored) {
            // keeps 4 boxes
        }
        // Clamps the box count: "20" gives 12 boxes, while "0" or "-3" gives 1.
        buildBoxes(Math.max(1, Math.min(count, 12)));
    }
}
