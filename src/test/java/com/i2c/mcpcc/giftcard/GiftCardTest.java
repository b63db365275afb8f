/*
 * Tests the gift card balance lookup from two entries: the sign-in screen with no session, and the
 * menu after sign-in. After sign-in the lookup also leads to paged, searchable activity and a
 * filter answered by the server. Each test types the card number and access code through lookUp,
 * then reads labels or counts list rows through the RecyclerView adapter.
 */
package com.i2c.mcpcc.giftcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Gift cards: the balance looked up before sign-in, the activity of a signed-in user, the server's refusals. */
public class GiftCardTest extends AppTestBase {
    private static final String CARD = "6035710000001234";
    private static final String ACCESS_CODE = "4321";

    private void openFromSignInScreen() {
        // The sign-in button is tapped only when it is shown, so the gift card entry is reached
        // whichever screen the app starts on.
        if (shown("btnLogin")) tap("btnLogin");
        tap("btnGiftCard");
    }

    private void openSignedIn() {
        signInAsJohn();
        openMenu("m_GiftCardDetail");
    }

    private void lookUp(String cardNo, String accessCode) {
        type("bg_view", cardNo);
        type("accessCode", accessCode);
        tap("btnConfirm");
    }

    private int rows(String listId) {
        // Counts the adapter's items, which include rows not yet scrolled onto the screen.
        return ((RecyclerView) device.require(listId)).getAdapter().getItemCount();
    }

    @Test
    public void theBalanceIsLookedUpFromTheSignInScreen() {
        openFromSignInScreen();
        lookUp(CARD, ACCESS_CODE);
        assertEquals("$45.50", text("lblAmountGiftCardBalance"));
        assertEquals("6035 **** **** 1234", text("lblCardNo"));
        tap("btnCheckAnotherCard");
        assertTrue(shown("btnConfirm"));
        assertFalse(shown("lblAmountGiftCardBalance"));
    }

    @Test
    public void aWrongAccessCodeOrCardNumberIsRefusedAndTheFieldsAreCleared() {
        openFromSignInScreen();
        lookUp(CARD, "0000");
        assertTrue(text("genericDlgMessage").contains("check the card number and the access code"));
        tap("genericDlgBtn4");
        // The field's text includes its label, so the label is stripped before checking that the
        // code was cleared.
        assertEquals("", text("accessCode").replace("Access code", "").trim());
        lookUp("6035710000009999", ACCESS_CODE);
        assertTrue(shown("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertFalse(shown("lblAmountGiftCardBalance"));
    }

    @Test
    public void aSignedInUserSeesTheActivityPageByPageAndSearchesIt() {
        openSignedIn();
        lookUp(CARD, ACCESS_CODE);
        // the first page of the server's 13 transactions of the last six months
        assertEquals(10, rows("rvGiftCardActivity"));
        ((RecyclerView) device.require("rvGiftCardActivity")).scrollToPosition(9);
        waitIdle();
        assertEquals(13, rows("rvGiftCardActivity"));
        tap("Search");
        type("searchEditText", "coffee");
        ((TextView) device.require("searchEditText")).onEditorAction(EditorInfo.IME_ACTION_GO);
        waitIdle();
        assertEquals(2, rows("rvGiftCardSearch"));
        // back on the activity, its pages load again from the first
        tap("btnModuleLeft");
        ((RecyclerView) device.require("rvGiftCardActivity")).scrollToPosition(9);
        waitIdle();
        assertEquals(13, rows("rvGiftCardActivity"));
    }

    @Test
    public void aCardWithoutActivityShowsTheMessage() {
        openSignedIn();
        lookUp("6035710000005678", "8765");
        assertEquals("There is no activity on this card in this period.", text("lblNoGiftCardActivity"));
    }

    @Test
    public void theFilterAsksTheServerForThePeriodAndTheTypeChosen() {
        openSignedIn();
        lookUp(CARD, ACCESS_CODE);
        tap("Filter");
        tap("periodSelector");
        tap("LAST_THIRTY_DAYS");
        tap("typeSelector");
        tap("C");
        tap("btnApplyFilters");
        // the card load of 9 days ago is the only credit of the last 30 days
        assertEquals(1, rows("rvGiftCardActivity"));
        // lblAmount is read without a row suffix, which works because the list holds a single row.
        assertEquals("$50.00", text("lblAmount"));
    }
}
