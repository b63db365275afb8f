/*
 * Drives activation through the public screens. checkUser fills the user id and solves the captcha
 * from the server's issued answers, and choosePassword fills and saves both password fields. The
 * server's user record is then read to confirm what was stored. The failure cases check the
 * dialogs, that a new captcha replaces the failed one, and that the user stays unactivated with no
 * password.
 */
package com.i2c.mcpcc.activateUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.PublicScreensTestBase;
import com.i2c.mcpcc.activity.MCPPublicActivity;
import com.i2c.mcpcc.activity.MCPSecureActivity;

import org.junit.Test;

/** Activating a user from the sign-in screen: user id and captcha, new password, signed in. */
public class ActivateUserTest extends PublicScreensTestBase {

    /**
     * Must start from the intro or sign-in screen. The captcha answer comes from the server's
     * record for the encrypted id shown.
     */
    private void checkUser(String userId) {
        openFromSignIn("btnActivateUser");
        type("edtUserId", userId);
        solveCaptcha("captchaWidget");
        tap("btnActivateUserContinue");
    }

    private void choosePassword(String password, String confirmation) {
        type("edtSetNewPwdPassword", password);
        type("edtSetNewPwdConfirmPassword", confirmation);
        tap("btnSetNewPwdSave");
    }

    @Test
    public void activationSetsThePasswordAndSignsTheUserIn() {
        checkUser("bwilson");
        choosePassword("Sunny#Day42", "Sunny#Day42");
        assertEquals("Sunny#Day42", user("bwilson").get("password").getAsString());
        assertTrue(user("bwilson").get("activated").getAsBoolean());

        tap("btnSuccessActivateUser");
        assertEquals(MCPSecureActivity.class, device.activity().getClass());
        assertTrue(device.screen(), device.screen().contains("4111 **** **** 7007"));
    }

    @Test
    public void anUnknownUserOrAWrongAnswerShowsTheFailureAndANewQuestion() {
        checkUser("nobody");
        assertEquals("We could not verify your user ID. Please check it, answer the new question and try again.",
                text("genericDlgMessage"));
        tap("genericDlgBtn4");

        // The encrypted id before the failed answer is kept, so a different id afterwards shows
        // that a new question was issued.
        String before = captcha("captchaWidget").getEncCaptchaId();
        type("edtUserId", "bwilson");
        // The user id is valid here, and ticking only an item outside the answer makes the captcha
        // wrong.
        tap(wrongItem("captchaWidget"));
        tap("btnActivateUserContinue");
        assertTrue(shown("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertNotEquals(before, captcha("captchaWidget").getEncCaptchaId());
        assertFalse(user("bwilson").get("activated").getAsBoolean());
        assertTrue(shown("edtUserId"));
    }

    @Test
    public void aWeakMismatchedOrIllegalPasswordIsRefusedOnTheScreen() {
        checkUser("bwilson");
        String rules = "Use 8 to 20 characters";

        // Too short for the rules. The next try has the right length but contains a space, and
        // both show the rules under the password field.
        choosePassword("sunny", "sunny");
        assertTrue(text("edtSetNewPwdPassword"), text("edtSetNewPwdPassword").contains(rules));

        choosePassword("Sunny Day42", "Sunny Day42");
        assertTrue(text("edtSetNewPwdPassword"), text("edtSetNewPwdPassword").contains(rules));

        // Only the confirmation differs, so the mismatch message shows under the confirmation
        // field and no password reaches the server.
        choosePassword("Sunny#Day42", "Sunny#Day43");
        assertTrue(text("edtSetNewPwdConfirmPassword"), text("edtSetNewPwdConfirmPassword").contains("The passwords do not match."));
        assertFalse(user("bwilson").has("password"));
    }

    @Test
    public void aPasswordTheServerRefusesShowsTheFailureDialogThatLeadsBackToTheStart() {
        checkUser("bwilson");
        choosePassword("Bwilson#2024", "Bwilson#2024");
        assertFalse(user("bwilson").has("password"));
        assertEquals("We could not set this password. Please choose another one, or start the activation again.",
                text("genericDlgMessage"));
        // The dialog's second button leads back to the start of activation in the public area.
        tap("genericDlgBtn5");
        assertTrue(shown("edtUserId"));
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
    }
}
