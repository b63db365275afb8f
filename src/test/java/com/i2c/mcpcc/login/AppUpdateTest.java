/*
 * Restarts the app with the server's app_update seed set to offer version 3.2.0 in a given state,
 * then checks the dialog that appears. State G is optional and can be put off, and it is not asked
 * again at once in the same run. State M allows only going to the store, and state T closes the
 * app.
 */
package com.i2c.mcpcc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

import stubs.device.Device;

/** The start when the server offers a newer version: the G, M and T dialogs and their buttons. */
public class AppUpdateTest extends AppTestBase {

    /** Starts the app again with the server offering version 3.2.0 in that state. */
    private void startWithUpdate(String state) {
        // The seed must change before the relaunch, because the update check runs during the start
        // chain.
        server.state().seed("app_update").getAsJsonObject().addProperty("versionNo", "3.2.0");
        server.state().seed("app_update").getAsJsonObject().addProperty("appRunningStateCode", state);
        device.close();
        // Replaces the shared device field, so every helper called afterwards acts on the new
        // instance.
        device = new Device();
        device.launch(server.url());
        waitIdle();
    }

    @Test
    public void anOptionalUpdatePutOffGoesOnToSignInAndIsNotAskedAgainAtOnce() {
        startWithUpdate("G");
        assertEquals("Cardholder update", text("genericDlgTitle"));
        assertEquals("A new version of the app is in the store.", text("genericDlgMessage"));
        assertEquals("Update now", text("genericDlgBtn5"));
        // The optional dialog offers genericDlgBtn5 and genericDlgBtn6 but not genericDlgBtn4.
        assertFalse(shown("genericDlgBtn4"));
        tap("genericDlgBtn6");
        // the splash screen has gone: the start chain finished
        assertFalse(shown("progressBar"));

        startWithUpdate("G");
        // A second start in the same run skips the optional dialog and finishes the start chain.
        assertFalse(shown("genericDlgBtn6"));
        assertFalse(shown("progressBar"));
    }

    @Test
    public void aRequiredUpdateOffersOnlyTheStore() {
        startWithUpdate("M");
        assertEquals("Update now", text("genericDlgBtn5"));
        assertFalse(shown("genericDlgBtn4") || shown("genericDlgBtn6") || shown("genericDlgBtn7"));
        // Draining events first means the next takeEvents call holds only what the tap produced.
        device.takeEvents();
        tap("genericDlgBtn5");
        String events = String.valueOf(device.takeEvents());
        assertTrue(events, events.contains("market://details"));
        // The splash is still up after the store link, so a required update does not let the start
        // chain go on.
        assertTrue(shown("progressBar"));
    }

    @Test
    public void aNoticeClosesTheApp() {
        startWithUpdate("T");
        assertEquals("A new version of the app is in the store.", text("genericDlgMessage"));
        tap("genericDlgBtn7");
        // A null activity means the notice's button closed the app.
        assertNull(device.activity());
    }
}
