package com.i2c.mobile.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.i2c.mobile.base.databases.PropertyId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Map<String, String> props(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void emptyRequiredInputFailsAndShowsError() {
        BaseWidgetView view = BaseWidgetView.create(ctx, "DefaultInputWgt", "edtUserId",
                props(PropertyId.IS_MANDATORY.getPropertyId(), "1", PropertyId.ERROR_MSG_ID.getPropertyId(), "Enter your user id"));
        DefaultInputWidget input = (DefaultInputWidget) view.getWidgetView();
        assertEquals("DefaultInputWgt", view.getWidgetId());
        assertFalse(input.validate());
        assertEquals("Enter your user id", input.getErrorText());
        input.setText("user1");
        assertTrue(input.validate());
        assertEquals(null, input.getErrorText());
    }

    @Test
    public void valuePastMaxLengthIsCut() {
        DefaultInputWidget input = (DefaultInputWidget) BaseWidgetView.create(ctx, "DefaultInputWgt", "pwd",
                props(PropertyId.MAX_LENGTH.getPropertyId(), "5")).getWidgetView();
        input.setText("abcdefgh");
        assertEquals("abcde", input.getText());
        assertTrue(input.validate());
    }

    @Test
    public void propertiesFromTheScreenMapAreApplied() {
        BaseWidgetView view = new BaseWidgetView(ctx);
        view.setWidgetIdentifier("lblTitle");
        LabelWidget label = new LabelWidget(ctx);
        view.addView(label);
        Map<String, Map<String, String>> screen = new HashMap<>();
        screen.put("lblTitle", props(PropertyId.TEXT.getPropertyId(), "Hello", PropertyId.IS_VISIBLE.getPropertyId(), "0"));
        screen.put("other", props(PropertyId.TEXT.getPropertyId(), "Not mine"));
        view.setAppWidgetsProperties(screen);
        assertEquals("Hello", label.getText());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, view.getVisibility());

        view.updateWidgetProperties(PropertyId.IS_VISIBLE.getPropertyId(), "1");
        view.redrawWidget();
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void passwordStrength() {
        PasswordWidget meter = new PasswordWidget(ctx);
        assertTrue(meter.validate("abc") < 100);
        assertTrue(meter.validate("password") < 100);
        assertEquals(100, meter.validate("Secret123!"));
    }

    @Test
    public void buttonClickReachesTouchListener() {
        ButtonWidget button = (ButtonWidget) BaseWidgetView.create(ctx, "ButtonWgt", "btnSignIn",
                props(PropertyId.TEXT.getPropertyId(), "Sign in")).getWidgetView();
        assertEquals("Sign in", button.getText());
        View[] clicked = new View[1];
        button.setTouchListener(v -> clicked[0] = v);
        button.setEnable(false);
        button.performClick();
        assertEquals(null, clicked[0]);
        button.setEnable(true);
        button.performClick();
        assertNotNull(clicked[0]);
    }
}
