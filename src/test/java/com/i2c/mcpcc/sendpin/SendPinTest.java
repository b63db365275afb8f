/*
 * Verifies the password on the send-PIN screen, then checks that the screen reports the PIN as
 * sent and that the server recorded exactly one send, for the debit card and the user's mobile
 * number.
 */
package com.i2c.mcpcc.sendpin;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Send PIN: the password verification, then the server sends the card's PIN to the user. */
public class SendPinTest extends AppTestBase {

    @Test
    public void thePinIsSentToTheUsersMobile() {
        signInAsJohn();
        openMenu("m_SendPin");
        type("verifyPassword", "Passw0rd!");
        tap("btnVerify");
        assertEquals("PIN sent", text("tvModuleTitle"));
        JsonArray sent = server.state().seedArray("cardpin_sent_pins");
        assertEquals(1, sent.size());
        assertEquals("100000000001", sent.get(0).getAsJsonObject().get("cardReferenceNo").getAsString());
        assertEquals("+15555550101", sent.get(0).getAsJsonObject().get("sentTo").getAsString());
    }
}
