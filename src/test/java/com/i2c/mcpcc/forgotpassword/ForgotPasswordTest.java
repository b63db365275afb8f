/*
 * Drives the forgot-password form reached from the sign-in screen and checks both outcomes. When
 * the user ID and email match, the password is reset and signing in with it reaches the card list.
 * When they don't match, the failure screen shows and the server's stored password stays as it
 * was.
 */
package com.i2c.mcpcc.forgotpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.PublicScreensTestBase;

import org.junit.Test;

/** Forgot password from the sign-in screen: the user's details checked, the new password set. */
public class ForgotPasswordTest extends PublicScreensTestBase {

    /**
     * Types the same value into both password fields, so a failure can only come from the ID and
     * email check, never from a confirmation mismatch.
     */
    private void reset(String userId, String email, String password) {
        type("etForgotPwdUserId", userId);
        type("etForgotPwdEmail", email);
        type("etForgotPwdPassword", password);
        type("etForgotPwdConfirmPassword", password);
        tap("btnForgotPwdReset");
    }

    @Test
    public void theNewPasswordSignsIn() {
        openFromSignIn("btnForgotPwd");
        reset("jsmith", "john.smith@example.com", "New#Pass2024");
        assertEquals("Your password has been reset. Please sign in with the new one.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        signIn("jsmith", "New#Pass2024");
        assertTrue(device.screen(), device.screen().contains("4111 **** **** 1111"));
    }

    @Test
    public void aWrongDetailShowsTheFailureAndTryAgainReturnsToTheForm() {
        openFromSignIn("btnForgotPwd");
        reset("jsmith", "john@example.com", "New#Pass2024");
        assertEquals("The user ID and email address you entered do not match our records.", text("tvPwdFailureDescription"));
        assertEquals("Passw0rd!", user("jsmith").get("password").getAsString());
        tap("btnPwdFailureTryAgain");
        assertTrue(shown("etForgotPwdEmail"));
    }
}
