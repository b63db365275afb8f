package com.i2c.mobile.base.listener;

/** Told by CaptchaWidget when its captcha details have been loaded (or failed to load). */
public interface CaptchaWidgetCallback {
    void onCaptchaLoaded(boolean isLoaded);
}
