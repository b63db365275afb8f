/*
 * Sends the contact-us form before sign-in, with a captcha, and signed in, where the profile fills
 * the form. It then checks what the server stored in public_contactus messages, including whether
 * a userId is present. A refused message shows a failure screen. A wrong captcha answer brings a
 * new question and stores nothing. The phone and postal address pages are read from the HTML of
 * their tiles.
 */
package com.i2c.mcpcc.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.PublicScreensTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.WebKitWidget;

import org.junit.Test;

/** Contact us before sign-in and signed in, and the phone numbers and postal address pages. */
public class ContactUsTest extends PublicScreensTestBase {

    /**
     * The messages the server stored; get(0) in these tests is the one message sent.
     */
    private JsonArray messages() {
        return server.state().seed("public_contactus").getAsJsonObject().getAsJsonArray("messages");
    }

    /**
     * Fills every field of the public form except the captcha; the subject is picked by tapping
     * the picker and then the row keyed subjectKey.
     */
    private void fillIn(String email, String subjectKey) {
        type("firstName", "Mary");
        type("lastName", "Jones");
        type("email", email);
        tap("subject");
        tap(subjectKey);
        type("message", "My card was not delivered.");
    }

    @Test
    public void aMessageSentBeforeSignInReachesTheServer() {
        openFromSignIn("btnPublicContactUs");
        fillIn("mary.jones@example.com", "PAYMENTS");
        solveCaptcha("contactCaptcha");
        tap("btnContactUsSend");

        assertTrue(device.screen(), shown("btnContactUsSuccessBack"));
        JsonObject sent = messages().get(0).getAsJsonObject();
        assertEquals("PAYMENTS", sent.get("subject").getAsString());
        assertEquals("mary.jones@example.com", sent.get("email").getAsString());
        // A message sent before sign-in carries no userId.
        assertFalse(sent.has("userId"));
        tap("btnContactUsSuccessBack");
        assertTrue(shown("btnSignIn"));
    }

    @Test
    public void signedInTheFormHoldsTheProfileAndNeedsNoCaptcha() {
        signInAsJohn();
        openMenu("m_ContactUs");
        assertTrue(text("firstName"), text("firstName").contains("John"));
        assertTrue(text("email"), text("email").contains("john.smith@example.com"));
        // Signed in, no captcha is shown and the send goes through without one.
        assertFalse(shown("contactCaptcha"));
        tap("subject");
        tap("CARD");
        type("message", "Please raise my limit.");
        tap("btnContactUsSend");

        assertTrue(device.screen(), shown("btnContactUsSuccessBack"));
        // A message sent while signed in is tied to the signed-in user on the server.
        assertEquals("jsmith", messages().get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void aMessageTheServerRefusesShowsTheFailureAndAWrongAnswerANewQuestion() {
        openFromSignIn("btnPublicContactUs");
        // The email has no domain, and the send ends on the failure screen.
        fillIn("mary.jones@", "CARD");
        solveCaptcha("contactCaptcha");
        tap("btnContactUsSend");
        assertEquals("We could not send your message. Please check your details and try again.",
                text("tvContactUsFailureMsg"));
        tap("btnContactUsFailureContinue");
        assertFalse(shown("tvContactUsFailureMsg"));

        // Keeps the id of the question now shown, to check later that a wrong answer brings a new
        // one.
        String before = captcha("contactCaptcha").getEncCaptchaId();
        type("email", "mary.jones@example.com");
        for (String right : answerOf("contactCaptcha")) tap(right); // ticked before: unticks it
        // With the right items unticked, one wrong item is ticked so the answer fails.
        tap(wrongItem("contactCaptcha"));
        tap("btnContactUsSend");
        assertEquals("The items you picked do not answer the question. Please try again.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        // A changed captcha id means a new question, and neither failed send stored a message.
        assertNotEquals(before, captcha("contactCaptcha").getEncCaptchaId());
        assertEquals(0, messages().size());
    }

    /**
     * The HTML held by a web view tile, read from the widget rather than the rendered screen.
     */
    private String tileHtml(String id) {
        return ((WebKitWidget) ((BaseWidgetView) device.require(id)).getWidgetView()).getHtml();
    }

    @Test
    public void thePhoneNumbersAndPostalAddressPagesShowTheServersTiles() {
        openFromSignIn("btnPublicPhoneNumbers");
        assertTrue(tileHtml("wvContactUsPhoneNumber").contains("+1 800 555 0199"));
        // Back returns from the phone page to the screen that holds the postal address button.
        device.back();
        waitIdle();
        tap("btnPublicPostalAddress");
        assertTrue(tileHtml("wvContactUsPostalAddress").contains("PO Box 4410"));
    }
}
