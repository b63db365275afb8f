/*
 * Wraps a TouchWebView that can ignore touches and loads HTML into it as data only when setView is
 * called. The HTML from setHtml wins and TEXT is used otherwise, with placeholders filled first. A
 * client watches page loads and makes the background transparent when setAfterLoadSetting got 1.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.i2c.mobile.base.databases.PropertyId;

/** A web view showing the HTML given with setHtml (or TEXT) once setView() is called. */
public class WebKitWidget extends AbstractWidget {

    /** A WebView that ignores touches while isTouchEnable is false. */
    public static class TouchWebView extends WebView {
        private boolean touchEnable = true;

        public TouchWebView(Context context) {
            super(context);
        }

        public boolean isTouchEnable() {
            return touchEnable;
        }

        public void setTouchEnable(boolean enable) {
            touchEnable = enable;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With touches disabled, the event is neither passed to the WebView nor consumed, so
            // it scrolls and clicks nothing.
            return touchEnable && super.onTouchEvent(event);
        }
    }

    private final TouchWebView webView;
    private String html;
    /**
     * 0, the default, leaves the background alone; only 1 changes it.
     */
    private int afterLoadSetting;

    public WebKitWidget(Context context) {
        this(context, null);
    }

    public WebKitWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new TouchWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked on each finished load, so a mode set before setView applies to that
                // page.
                if (afterLoadSetting == 1) view.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "WebKitWgt";
    }

    public TouchWebView getTouchWebView() {
        return webView;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /** Loads the HTML. */
    public void setView() {
        String content = html != null ? html : getPropertyText(PropertyId.TEXT);
        // The base URL is null, and the content is empty when neither setHtml nor TEXT gave any.
        // HTML set later has no effect until setView runs again.
        webView.loadDataWithBaseURL(null, content != null ? fillPlaceholders(content) : "", "text/html", "UTF-8", null);
    }

    /** 1: transparent background once the page has loaded. */
    public void setAfterLoadSetting(int mode) {
        afterLoadSetting = mode;
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
    }
}
