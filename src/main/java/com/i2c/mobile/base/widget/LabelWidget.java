/*
 * Shows a label whose text comes from ALTRNT_MSG_ID when alternate is chosen, else TEXT, else
 * LBL_MSG_ID. It can also hide that text behind bullets with a toggle icon. fullText always holds
 * the real text, and showText picks what the view displays from multiState and revealed.
 * initMultiStatesWidgetWgt reads TOGGLE_ACTION_TYPE and the enabled state, so it needs properties
 * in place; it adds the icon once. While neutral, toggle taps report onNeutralStateClick and the
 * text stays masked; pressed clears neutral.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.listener.MultiStateWidgetClickListener;

/**
 * A text label (TEXT, or ALTRNT_MSG_ID when the alternate text is chosen). With TOGGLE_ACTION_TYPE
 * configured it gets a reveal/mask toggle (initMultiStatesWidgetWgt): masked until revealed.
 */
public class LabelWidget extends AbstractWidget {

    protected final TextView textView;
    private MultiStatesWidget toggle;
    private MultiStateWidgetClickListener multiStateListener;
    private String fullText;
    private boolean multiState;
    private boolean neutral;
    private boolean revealed;
    private boolean alternate;
    private int statusBackgroundColor;

    public LabelWidget(Context context) {
        this(context, null);
    }

    public LabelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        textView = new TextView(context);
        // Zero width with weight 1 lets the text fill the row and leaves room for the toggle added
        // later to the same row.
        row.addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "LabelWgt";
    }

    public void setText(String text) {
        // fullText keeps the unmasked text, so getText returns it even while bullets are shown.
        fullText = text;
        showText();
    }

    /** Sets the text; with describe, screen readers read the same text. */
    public void setText(String text, boolean describe) {
        setText(text);
        if (describe) textView.setContentDescription(text);
    }

    public String getText() {
        return fullText;
    }

    private void showText() {
        if (multiState && !revealed && fullText != null) {
            // Text longer than 4 characters keeps its last 4 visible: "1234 5678" becomes "••••
            // 5678", with spaces kept. Text of 4 characters or fewer is fully masked, so "1234"
            // becomes "••••".
            int keep = fullText.length() > 4 ? 4 : 0;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fullText.length() - keep; i++) sb.append(fullText.charAt(i) == ' ' ? ' ' : '\u2022');
            textView.setText(sb.append(fullText.substring(fullText.length() - keep)).toString());
        } else {
            textView.setText(fullText);
        }
    }

    /**
     * Shows "symbol amount" (the code when there is no symbol), after the LBL_MSG_ID caption of a
     * verify field (DATA_SOURCE without TEXT), as BaseFragment's bindVerifyField shows its value.
     */
    public void setAmountText(String currencyCode, String currencySymbol, String amount) {
        // A symbol wins and is joined with no space: "$" and "10" give "$10". Without a symbol the
        // code is used with a space, giving "USD 10". With neither, only the amount is shown.
        String sign = currencySymbol != null && !currencySymbol.isEmpty() ? currencySymbol
                : (currencyCode != null ? currencyCode + " " : "");
        // The caption is used only when DATA_SOURCE is configured and TEXT is not; otherwise just
        // the amount is shown.
        String caption = isPropertyConfigured(PropertyId.DATA_SOURCE.getPropertyId())
                && !isPropertyConfigured(PropertyId.TEXT.getPropertyId()) ? getPropertyText(PropertyId.LBL_MSG_ID) : null;
        setText((caption != null ? caption + " " : "") + sign + (amount != null ? amount : ""));
    }

    public void setAlternateText(boolean useAlternate) {
        alternate = useAlternate;
        applyText();
    }

    public void setLabelDescription(String text) {
        textView.setContentDescription(text);
    }

    /** Reads the label's text aloud digit by digit. */
    public void setAccessibilityData() {
        // Every digit gets a following space, then the ends are trimmed, so "4321" is read as "4 3
        // 2 1". The unmasked fullText is used even while masked.
        if (fullText != null) textView.setContentDescription(fullText.replaceAll("(\\d)", "$1 ").trim());
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        textView.setEllipsize(where);
    }

    public void setMaxLines(int lines) {
        textView.setMaxLines(lines);
    }

    public void setTextViewPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getStatusBackgroundColor() {
        return statusBackgroundColor;
    }

    public void setStatusBackgroundColor(int color) {
        statusBackgroundColor = color;
        // The color is kept here because the view's background is a drawable, from which the int
        // is not read back.
        textView.setBackgroundColor(color);
    }

    /** Sets up the reveal/mask toggle from TOGGLE_ACTION_TYPE; a disabled label starts neutral. */
    public void initMultiStatesWidgetWgt() {
        multiState = isPropertyConfigured(PropertyId.TOGGLE_ACTION_TYPE.getPropertyId());
        // Neutral follows the enabled state at the moment of this call.
        neutral = !isEnabled();
        // Each call restarts in the masked state.
        revealed = false;
        // The null check keeps repeated calls from adding a second icon to the row.
        if (multiState && toggle == null) {
            toggle = new MultiStatesWidget(getContext());
            ((LinearLayout) textView.getParent()).addView(toggle);
            toggle.setOnToggle(() -> {
                // The icon already flipped itself on tap, so it is first set back to match
                // revealed. In the neutral case it therefore stays unchanged; otherwise
                // toggleMultiState flips text and icon together.
                toggle.setOnStateActive(revealed);
                if (neutral) {
                    if (multiStateListener != null) multiStateListener.onNeutralStateClick();
                } else {
                    toggleMultiState();
                    if (multiStateListener != null) multiStateListener.onToggleState(revealed);
                }
            });
        }
        // A later call that no longer finds TOGGLE_ACTION_TYPE hides the existing icon.
        if (toggle != null) toggle.setVisibility(multiState ? View.VISIBLE : View.GONE);
        showText();
    }

    public void setMultiStateWidgetClickListener(MultiStateWidgetClickListener listener) {
        multiStateListener = listener;
    }

    /** The action happened (e.g. the hidden data arrived): the toggle leaves its neutral state. */
    public void pressed(String actionType) {
        // Only the neutral flag changes, so the text stays masked until the next toggle tap.
        neutral = false;
    }

    /** Flips between the revealed and the masked text. */
    public void toggleMultiState() {
        revealed = !revealed;
        if (toggle != null) toggle.setOnStateActive(revealed);
        showText();
    }

    private void applyText() {
        String text = alternate ? getPropertyText(PropertyId.ALTRNT_MSG_ID) : null;
        if (text == null) text = getPropertyText(PropertyId.TEXT);
        if (text == null) text = getPropertyText(PropertyId.LBL_MSG_ID);
        // When none of the three texts is configured, the previous text stays.
        if (text != null) setText(text);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        applyText();
        // The -1 default and the positive check leave the line limit untouched when MAX_LINES is
        // missing or not positive.
        int lines = intProperty(PropertyId.MAX_LINES, -1);
        if (lines > 0) setMaxLines(lines);
        if (isPropertyConfigured(PropertyId.FONT_SIZE.getPropertyId())) {
            try {
                // The one-argument setTextSize takes scaled sp, so "14" gives 14sp; a non-number
                // keeps the current size.
                textView.setTextSize(Float.parseFloat(getPropertyValue(PropertyId.FONT_SIZE.getPropertyId())));
            } catch (NumberFormatException ignored) {
                // not a size
            }
        }
    }
}
