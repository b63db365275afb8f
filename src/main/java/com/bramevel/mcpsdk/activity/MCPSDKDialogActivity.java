/*
 * Shows the web-view screen as a floating, dimmed, screenshot-blocked window that closes when the
 * user taps outside it, and tells the listener it captured at creation when it closes.
 */
package com.bramevel.mcpsdk.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import app.sdk.core.SslConfigManager;
import app.callback.ProcessListener;

public final class MCPSDKDialogActivity extends MCPSDKWebViewActivity {

    private transient ProcessListener callback2;

    @Override

    protected void onCreate(Bundle bundle) {
        // Read before super.onCreate and kept here, so onDestroy can still call onClose after the
        // base class resets the manager.
        callback2 = SslConfigManager.getInstance().getConfig();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // With NOT_TOUCH_MODAL and WATCH_OUTSIDE_TOUCH, taps outside the window reach onTouchEvent
        // as ACTION_OUTSIDE instead of being swallowed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.50f;
        getWindow().setAttributes(layoutParams);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);

        // Runs last because the base onCreate calls setContentView, and requestWindowFeature above
        // must come before that.
        super.onCreate(bundle);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback2 != null)
            callback2.onClose();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
