/*
 * Checks that the amount field and the Continue button follow the load limits the server sends for
 * the selected card. Continue is enabled only when the terms toggle is on and the amount lies
 * inside the current card's range. Switching cards fetches new limits and re-checks the typed
 * amount.
 */
package com.i2c.mcpcc.loadfundsinglecurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.cards.CardsTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

/** Load funds amount (LoadFndsAmtInput): the amounts the server allows for the card, and its terms. */
public class LoadFundsAmountTest extends CardsTestBase {

    /**
     * Unwraps the view registered as btnContinue to its ButtonWidget; the enabled flag lives on
     * the widget, not on the Android view.
     */
    private boolean continueEnabled() {
        return ((ButtonWidget) ((BaseWidgetView) device.require("btnContinue")).getWidgetView()).isEnable();
    }

    @Test
    public void theAmountMustLieWithinTheServersLimitsForThePickedCard() {
        signInAsJohn();
        openMenu("m_LoadFundsSingleCurrency");
        assertEquals("You can load from $10.00 to $1249.25.", text("infoWidget"));
        type("amountInputWgt", "1000");
        // An amount in range is not enough on its own; the agreement toggle must also be on.
        assertFalse("the terms are not accepted yet", continueEnabled());
        tap("agreementToggle");
        assertTrue("the debit card may take up to 1249.25", continueEnabled());

        tap("cardBg");
        tapText("5500 **** **** 0004");
        // program P200: at least 20.00, at most what its 5000.00 leaves above the balance of 4679.90
        assertEquals("You can load from $20.00 to $320.10.", text("infoWidget"));
        assertFalse(continueEnabled());

        // 400 is above the 320.10 ceiling, so the field shows its error and Continue stays off.
        type("amountInputWgt", "400");
        assertFalse(continueEnabled());
        assertTrue(text("amountInputWgt"), text("amountInputWgt").endsWith("Please enter an amount within the limits."));
        // 10 is below this program's 20.00 minimum, although it was the floor for the first card.
        type("amountInputWgt", "10");
        assertFalse(continueEnabled());
        type("amountInputWgt", ".");
        assertFalse("a lone point is no amount", continueEnabled());
        // 300 lies within 20.00 to 320.10, and the toggle is still on from earlier, so Continue
        // turns on.
        type("amountInputWgt", "300");
        assertTrue(continueEnabled());
    }
}
