/*
 * Signs in as users whose sign-in answer carries a request, and follows each request to its end.
 * For tbrown the password must be changed before home, and cancelling signs out. For lgreen home
 * opens with an expiry warning that leads to the change form. Each result is checked against the
 * user record on the server.
 */
package com.i2c.mcpcc.changepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.activity.MCPPublicActivity;
import com.i2c.mcpcc.activity.MCPSecureActivity;

import org.junit.Test;

import stubs.server.Json;

/**
 * What the sign-in answer asks for: a forced password change before home (user tbrown), or a
 * warning at home that the password expires soon (user lgreen).
 */
public class ForcedChangeAndExpiryTest extends AppTestBase {

    @Test
    public void aForcedChangeIsDoneBeforeHome() {
        signIn("tbrown", "Welcome1!");
        // The forced change runs while the app is still in the public activity, and its form has
        // no current-password field.
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        assertFalse(shown("currentPassword"));
        type("newPassword", "Br0wn-Secret");
        type("confirmPassword", "Br0wn-Secret");
        tap("changePwdSaveBtn");
        assertEquals("Your password has been changed.", text("genericDlgMessage"));
        // Only after the success dialog is dismissed does the app move on to the secure activity.
        tap("genericDlgBtn4");
        assertEquals(MCPSecureActivity.class, device.activity().getClass());
        JsonObject user = server.state().findUser("tbrown");
        assertEquals("Br0wn-Secret", Json.str(user, "password"));
        // The change also empties tbrown's loginSetupFlags list on the server.
        assertEquals(0, user.getAsJsonObject("loginSetupFlags").getAsJsonArray("flagsList").size());
    }

    @Test
    public void cancellingTheForcedChangeSignsOut() {
        signIn("tbrown", "Welcome1!");
        tap("changePwdCancelBtn");
        // Cancel returns to the sign-in screen in the public activity, and the server keeps the
        // old password.
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        assertTrue(shown("btnSignIn"));
        assertEquals("Welcome1!", Json.str(server.state().findUser("tbrown"), "password"));
    }

    @Test
    public void homeWarnsOfAnExpiringPasswordAndOffersTheChange() {
        signIn("lgreen", "Summer24!");
        assertEquals(MCPSecureActivity.class, device.activity().getClass());
        assertEquals("Your password expires soon", text("bioDlgTitle"));
        // The five days in the message come from the sign-in answer for lgreen.
        assertEquals("Your password expires in 5 days. Would you like to change it now?", text("bioDlgMessage"));
        tap("bioDlgBtn4");
        // Unlike the forced change, this form asks for the current password.
        type("currentPassword", "Summer24!");
        type("newPassword", "Autumn-2024");
        type("confirmPassword", "Autumn-2024");
        tap("changePwdSaveBtn");
        assertEquals("Your password has been changed.", text("lblChangePwdSuccess"));
        // After the change, lgreen's user record no longer has pwdExpireDays, so get returns null.
        assertNull(server.state().findUser("lgreen").get("pwdExpireDays"));
    }
}
