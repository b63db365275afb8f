package com.i2c.mcpcc;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.CaptchaWidget;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** What the public screens' tests share: opening them from the sign-in screen, answering a captcha. */
public abstract class PublicScreensTestBase extends AppTestBase {

    /** From the start (intro or sign-in screen) taps a sign-in screen's link. */
    protected void openFromSignIn(String linkId) {
        if (shown("btnLogin")) tap("btnLogin");
        tap(linkId);
    }

    protected CaptchaWidget captcha(String id) {
        return (CaptchaWidget) ((BaseWidgetView) device.require(id)).getWidgetView();
    }

    /** The item ids of the captcha shown that answer its question (as the server issued it). */
    protected List<String> answerOf(String captchaId) {
        String encId = captcha(captchaId).getEncCaptchaId();
        JsonObject issued = server.state().seed("public_captcha").getAsJsonObject().getAsJsonObject("issued");
        JsonElement answer = issued.get(encId);
        assertNotNull("captcha " + encId + " not handed out", answer);
        List<String> ids = new ArrayList<>();
        answer.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    /** Ticks the right items (each item's tag is its id). */
    protected void solveCaptcha(String captchaId) {
        for (String item : answerOf(captchaId)) tap(item);
    }

    /** An item of the captcha shown that is not part of its answer. */
    protected String wrongItem(String captchaId) {
        List<String> answer = answerOf(captchaId);
        ArrayDeque<View> views = new ArrayDeque<>(List.of(device.require(captchaId)));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof CheckBox && !answer.contains((String) v.getTag())) return (String) v.getTag();
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError(device.screen());
    }

    protected JsonObject user(String userId) {
        return server.state().findUser(userId);
    }
}
