package com.i2c.mcpcc.unlockpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonPrimitive;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Unlock PIN: the password verification, then the card's locked PIN unlocked on the server. */
public class UnlockPinTest extends AppTestBase {

    private void unlockWith(String password) {
        openMenu("m_UnlockPin");
        type("verifyPassword", password);
        tap("btnVerify");
    }

    @Test
    public void theLockedPinIsUnlockedOnTheServer() {
        signIn("amiller", "Secret123");
        unlockWith("Secret123");
        assertEquals("PIN unlocked", text("tvModuleTitle"));
        assertFalse(server.state().seedArray("cardpin_locked_pins").contains(new JsonPrimitive("100000000003")));
    }

    @Test
    public void aPinThatIsNotLockedIsNotUnlocked() {
        signInAsJohn();
        unlockWith("Passw0rd!");
        assertEquals("The PIN of this card is not locked.", text("genericDlgMessage"));
    }
}
