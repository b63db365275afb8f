/*
 * Opens About us from the sign-in screen and checks the version texts. With a newer store version
 * seeded, the status text turns into an update button that opens the store.
 */
package com.i2c.mcpcc.aboutus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.PublicScreensTestBase;

import org.junit.Test;

import stubs.device.Device;

/** About us, from the sign-in screen. */
public class AboutUsTest extends PublicScreensTestBase {

    @Test
    public void aboutUsShowsTheVersionAndThatItIsTheLatest() {
        openFromSignIn("btnAboutUs");
        assertEquals("Cardholder for Android", text("appName"));
        assertEquals("3.1.5", text("versionNoValue"));
        assertEquals("You have the latest version of the app.", text("appStatus"));
        assertEquals("", text("updateRevisionBtn"));
    }

    @Test
    public void withANewerVersionInTheStoreTheUpdateButtonOpensIt() {
        server.state().seed("app_update").getAsJsonObject().addProperty("versionNo", "3.2.0");
        // The app is launched again on a new device after versionNo is raised, so this launch runs
        // with the newer seeded version.
        device.close();
        device = new Device();
        device.launch(server.url());
        waitIdle();

        openFromSignIn("btnAboutUs");
        assertEquals("", text("appStatus"));
        // Clearing the events first leaves only those caused by the tap.
        device.takeEvents();
        tap("updateRevisionBtn");
        String events = String.valueOf(device.takeEvents());
        assertTrue(events, events.contains("market://details"));
    }
}
