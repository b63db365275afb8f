package com.i2c.mcpcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.i2c.mcpcc.activity.MCPSecureActivity;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.utils.MCPMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.device.Device;
import stubs.server.StubServer;

/**
 * Base of the tests that run the app as a user does: the stub server in-process on a free port
 * (fresh data each test), the app started from its launcher activity by the device stand-in,
 * pointed at that server through the server URL setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp")
public abstract class AppTestBase {
    public static final Path SERVER_DATA = Paths.get("stubs/server/data");

    protected StubServer server;
    protected Device device;

    @Before
    public void startApp() throws Exception {
        // a sign-out in an earlier test of the same sandbox leaves this set
        MCPMethods.setLoginPending(false);
        // and a test that ended signed in leaves its session
        AppSession.clear();
        server = StubServer.start(0, SERVER_DATA);
        device = new Device();
        device.launch(server.url());
        waitIdle();
    }

    @After
    public void stopApp() {
        if (device != null) device.close();
        if (server != null) server.stop();
    }

    protected void waitIdle() {
        assertTrue("the app did not settle", device.waitIdle(20_000));
    }

    /** Waits until the condition holds: a server's answer may come after the app first settles. */
    protected void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) waitIdle();
    }

    protected void tap(String id) {
        device.tap(id);
        waitIdle();
    }

    protected void type(String id, String text) {
        device.type(id, text);
    }

    /** The text shown by the view of that id (a widget's text view inside it). */
    protected String text(String id) {
        View v = device.require(id);
        return textOf(v);
    }

    private static String textOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).getVisibility() != View.VISIBLE) continue;
                String t = textOf(g.getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() == 0 ? "" : "\n").append(t);
            }
            return sb.toString();
        }
        return "";
    }

    protected boolean shown(String id) {
        return device.find(id) != null;
    }

    /** From the start (intro or sign-in screen) signs in; the home screen shows after it. */
    protected void signIn(String userId, String password) {
        if (shown("btnLogin")) tap("btnLogin");
        type("etUserId", userId);
        type("etPassword", password);
        tap("btnSignIn");
    }

    /** Signs in as the first test user and checks that the signed-in area opened. */
    protected Activity signInAsJohn() {
        signIn("jsmith", "Passw0rd!");
        Activity a = device.activity();
        assertNotNull(a);
        assertEquals(MCPSecureActivity.class, a.getClass());
        return a;
    }

    /** Opens a module of the signed-in menu (its button is tagged with the task id). */
    protected void openMenu(String taskId) {
        tap(taskId);
    }
}
