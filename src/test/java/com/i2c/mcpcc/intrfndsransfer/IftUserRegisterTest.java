/*
 * Drives the inter-funds registration module twice and checks both the screens and the server's
 * seeded data. A user who is not yet registered reads the fee text and opens the guidelines, which
 * reveals the profile link. That user then taps "6", which adds them to the server's registered
 * list and shows the follow-on screen. A user already registered, amiller, is handed straight to
 * the m_IftMngBeneficiary task by the module container.
 */
package com.i2c.mcpcc.intrfndsransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mobile.base.activities.BaseActivity;

import org.junit.Test;

/**
 * Registration for inter-funds transfers (m_IftUserRegister): an unregistered user sees the
 * server's fee and the payer's disclaimer and registers; a registered user goes on to the
 * beneficiaries (m_IftMngBeneficiary) instead.
 */
public class IftUserRegisterTest extends AppTestBase {

    /**
     * Reads the server's live seed rather than a copy, so each call sees registrations made
     * earlier in the same test.
     */
    private JsonArray registeredUsers() {
        return server.state().seed("interfundstransfer").getAsJsonObject().getAsJsonArray("registeredUsers");
    }

    @Test
    public void anUnregisteredUserRegistersWithTheServersFee() {
        signInAsJohn();
        openMenu("m_IftUserRegister");
        assertEquals("Register for inter-funds transfers to send money to your beneficiaries. A one-time fee of $5.00 applies.",
                text("5"));
        // The profile link stays hidden until the guidelines are tapped, and these two asserts fix
        // that order.
        assertFalse(shown("jumpToManageProfile"));
        tap("profileInfoRegGuidelines");
        assertTrue(shown("jumpToManageProfile"));

        tap("6");
        // The list's text is also the failure message, so a missing jsmith shows who is in the
        // list.
        assertTrue(registeredUsers().toString(), registeredUsers().toString().contains("jsmith"));
        assertEquals("You are registered for inter-funds transfers. Add a beneficiary to send money.", text("4"));
        // Once registered, "6" is gone, so the registration cannot be sent again from this screen.
        assertFalse(shown("6"));
        tap("5");
        assertEquals("Beneficiary's country", text("tvModuleTitle"));
    }

    @Test
    public void aRegisteredUserGoesOnToTheBeneficiaries() {
        signIn("amiller", "Secret123");
        openMenu("m_IftUserRegister");
        // Both casts assume the activity's current fragment is a ModuleContainer; any other
        // fragment fails with a ClassCastException instead of an assertion.
        ModuleContainer shownModule = (ModuleContainer) ((BaseActivity) device.activity()).getCurrentFragment();
        assertEquals("m_IftMngBeneficiary", shownModule.getTaskId());
    }
}
