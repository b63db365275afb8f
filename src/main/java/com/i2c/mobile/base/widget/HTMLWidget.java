/*
 * Renders the TEXT property as HTML in one text view and swaps each URL link span for a click
 * span. A tap reports the link's href and visible text to the callback instead of opening the URL.
 * initData stores the map and callback, then draws. applyProperties redraws after the base
 * properties are applied. The callback field is read at tap time, so links drawn earlier report to
 * whichever callback was set last.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.callback.DataFetcherCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTML text (TEXT, placeholders $Name$ filled from the cache's widget data) whose links are told to
 * the callback given to initData: onDataFetched([("key", href), ("title", link text)]).
 */
public class HTMLWidget extends AbstractWidget {

    private final TextView textView;
    private DataFetcherCallback callback;
    private Map<String, ?> data;

    public HTMLWidget(Context context) {
        this(context, null);
    }

    public HTMLWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        // LinkMovementMethod routes taps to the click spans; without it onClick never runs.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "HTMLWgt";
    }

    public void initData(Map<String, ?> data, DataFetcherCallback callback) {
        this.data = data;
        this.callback = callback;
        updatePlaceHolderValue();
    }

    /** Draws TEXT again with the current placeholder values. */
    public void updatePlaceHolderValue() {
        String html = getPropertyText(PropertyId.TEXT);
        // With no TEXT configured, the text shown before stays unchanged.
        if (html == null) return;
        Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
        // getSpans returns an array up front, so removing and adding spans inside the loop does
        // not disturb the iteration.
        for (URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            final String href = span.getURL();
            // For example, <a href="x">Pay</a> gives href "x" and title "Pay", both captured for
            // the click handler.
            final String title = sb.subSequence(start, end).toString();
            // The URL span is removed so the default URL action does not run alongside the
            // callback.
            sb.removeSpan(span);
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Taps before initData supplies a callback do nothing.
                    if (callback == null) return;
                    List<KeyValuePair> link = new ArrayList<>();
                    link.add(new KeyValuePair("key", href));
                    link.add(new KeyValuePair("title", title));
                    callback.onDataFetched(link);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        updatePlaceHolderValue();
    }
}
