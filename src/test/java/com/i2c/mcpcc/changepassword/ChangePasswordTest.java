/*
 * Signs in as John, opens the change-password form from the menu and submits current, new and
 * confirm passwords. It then compares the screen with the password the server keeps for jsmith.
 * The app refuses a weak, unconfirmed or unchanged new password before anything is stored. The
 * server refuses a wrong current password.
 */
package com.i2c.mcpcc.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.activity.MCPSecureActivity;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;

import org.junit.Test;

import stubs.server.Json;

/** Change password from the menu: the app's checks, the server's check of the current password. */
public class ChangePasswordTest extends AppTestBase {

    private void change(String current, String newPassword, String confirm) {
        type("currentPassword", current);
        type("newPassword", newPassword);
        type("confirmPassword", confirm);
        tap("changePwdSaveBtn");
    }

    /**
     * Reads an input widget's raw value, unlike text(), which returns what the screen shows for
     * the field, messages included.
     */
    private String input(String id) {
        return ((AbstractInputWidget) ((BaseWidgetView) device.require(id)).getWidgetView()).getText();
    }

    /**
     * The password the server keeps in jsmith's user record, so each check sees what was stored
     * rather than what was typed.
     */
    private String storedPassword() {
        return Json.str(server.state().findUser("jsmith"), "password");
    }

    @Test
    public void theNewPasswordIsStoredAndHomeFollows() {
        signInAsJohn();
        openMenu("m_ChangePassword");
        change("Passw0rd!", "N3w-Passw0rd", "N3w-Passw0rd");
        assertEquals("Your password has been changed.", text("lblChangePwdSuccess"));
        assertEquals("N3w-Passw0rd", storedPassword());
        tap("btnChangePwdSuccessHome");
        // Home opens in the secure activity, with the menu entry visible and the form's save
        // button gone.
        assertEquals(MCPSecureActivity.class, device.activity().getClass());
        assertTrue(shown("m_ChangePassword"));
        assertFalse(shown("changePwdSaveBtn"));
    }

    @Test
    public void theAppsChecksStopAWeakUnconfirmedOrUnchangedPassword() {
        signInAsJohn();
        openMenu("m_ChangePassword");
        // The app stops three attempts: weakpass for strength, a confirmation differing only in
        // case as a mismatch, and the current password reused.
        change("Passw0rd!", "weakpass", "weakpass");
        assertTrue(text("newPassword"), text("newPassword").contains("Please choose a stronger password"));
        change("Passw0rd!", "N3w-Passw0rd", "n3w-passw0rd");
        assertTrue(text("confirmPassword"), text("confirmPassword").contains("do not match"));
        change("Passw0rd!", "Passw0rd!", "Passw0rd!");
        assertTrue(text("newPassword"), text("newPassword").contains("must differ from your current password"));
        // None of the three attempts reached the server, so the stored password is still the
        // original.
        assertEquals("Passw0rd!", storedPassword());
    }

    @Test
    public void theServerRefusesAWrongCurrentPassword() {
        signInAsJohn();
        openMenu("m_ChangePassword");
        change("Wrong-Passw0rd", "N3w-Passw0rd", "N3w-Passw0rd");
        // The server checks the current password and its refusal comes back as a dialog message.
        assertEquals("The current password you entered is incorrect.", text("genericDlgMessage"));
        assertEquals("Passw0rd!", storedPassword());
        // After the refusal the current-password field is emptied, while the new and confirm
        // fields are not checked.
        assertEquals("", input("currentPassword"));
    }
}
