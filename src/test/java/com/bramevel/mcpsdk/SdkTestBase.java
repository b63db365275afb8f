package com.bramevel.mcpsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.myClinCard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import app.sdk.core.SslConfigManager;
import stubs.device.Device;
import stubs.server.StubServer;

/**
 * Base of the embedded SDK's tests: the stub server in-process on a free port (fresh data each
 * test), its URL in the app's server URL setting, which the SDK's server address falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class SdkTestBase {
    protected StubServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, AppTestBase.SERVER_DATA);
        Device.setServerUrl(app, server.url());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Sets up the SDK as its caller does (WalletInApp): the app's id and client key. */
    protected void initSdk() {
        SslConfigManager.getInstance().init(app, app.getString(R.string.app_id), app.getString(R.string.client_key));
    }

    /** Writes one of the app's settings (prefs "mcp_settings"). */
    protected void setting(String key, String value) {
        app.getSharedPreferences(Device.PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds: the SDK's requests answer on background threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
