/*
 * Checks the card summary built from the server's card data. The page for a debit card and the
 * page for a credit card exclude each other, and paging the card header switches between them. The
 * credit page has tabbed statement pages, and its rewards or cashback part follows the card's
 * promotionType. The header keeps each card's number and holder even after another screen has been
 * visited. A backup card whose server entry allows it offers the card detail button.
 */
package com.i2c.mcpcc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The card summary: the debit and credit pages from the server's card data, paging between cards, the cashback info. */
public class CardSummaryTest extends CardsTestBase {

    @Test
    public void theDebitPageShowsTheServersLastDebitAndCardDetails() {
        openCardSummaryFromHome(0);
        assertTrue(shown("debitCardInfoContainer"));
        assertFalse(shown("creditCardInfoContainer"));
        // the newest debit is a reversal (0722), so the one before it is the last debit
        assertEquals("$-42.10", text("lastDebit"));
        assertEquals("John Smith", text("recipient"));
        assertEquals("100200300", text("accountNo"));
        // Revealing the card data replaces the masked number with the full number and the expiry.
        tap("fetchCardDatBtn");
        assertTrue(text("cardNo"), text("cardNo").contains("4111 1111 1111 1111"));
        assertTrue(text("expiry"), text("expiry").contains("08 2027"));
    }

    @Test
    public void eachCardOfTheHeaderShowsItsOwnNumberAndHolderAlsoAfterBenefitDetails() {
        openCardSummaryFromHome(0);
        assertEquals("4111 **** **** 1111", text("lblCardNo"));
        assertEquals("John Smith", text("lblCardHolder"));
        // #2 is the second card of the header.
        assertEquals("5500 **** **** 0004", text("lblCardNo#2"));
        // The header is read again after benefit details and back, so each card must still show
        // its own number.
        tapText("Benefit details");
        device.back();
        waitIdle();
        assertEquals("4111 **** **** 1111", text("lblCardNo"));
        assertEquals("5500 **** **** 0004", text("lblCardNo#2"));
    }

    @Test
    public void theCreditPageShowsTheStatementAndTheRewardsOfARewardsPromotion() {
        // Page 1 of home is the credit card.
        openCardSummaryFromHome(1);
        assertTrue(shown("creditCardInfoContainer"));
        assertFalse(shown("debitCardInfoContainer"));
        assertEquals("Outstanding balance: $320.10", text("crBalance"));
        String screen = device.screen();
        assertTrue(screen, screen.contains("5500 **** **** 0004"));
        // Together with the outstanding $320.10, the available credit makes $5000.00.
        assertTrue(screen, screen.contains("Available credit: $4679.90"));
        assertTrue(screen, screen.contains("Rewards"));
        assertFalse(screen, screen.contains("Cashback"));
        // each tab shows its page: account, payments, cash advance, rates, rewards
        String[] tabs = {"Account", "Payments", "Cash advance", "Rates", "Rewards"};
        String[] shows = {"Statement balance: $280.00", "Minimum payment due: $35.00", "Available cash advance: $1000.00", "19.99%", "Points from partners"};
        ViewPager pages = (ViewPager) device.require("slider_view_pager");
        // Tab i must move the pager to position i and show the page text at shows[i].
        for (int i = tabs.length - 1; i >= 0; i--) {
            tap(tabs[i]);
            assertEquals(tabs[i], i, pages.getCurrentItem());
            assertTrue(tabs[i], device.screen().contains(shows[i]));
        }
    }

    @Test
    public void pagingBetweenCardsChoosesTheDebitOrTheCreditPage() {
        // promotionType C on the credit card's details shows Cashback in place of Rewards.
        server.state().seed("cards_details").getAsJsonObject().getAsJsonObject(CREDIT).addProperty("promotionType", "C");
        signInAsJohn();
        openMenu("m_CardMenus");
        tap("m_CardSummary");
        assertTrue(shown("debitCardInfoContainer"));
        // Swiping the header to page 1 switches to the credit page.
        page("cardBg", 1);
        assertTrue(shown("creditCardInfoContainer"));
        assertFalse(shown("debitCardInfoContainer"));
        String screen = device.screen();
        assertTrue(screen, screen.contains("Cashback"));
        assertFalse(screen, screen.contains("Rewards"));
        tapText("Cashback");
        assertTrue(text("bioDlgMessage").contains("Cashback is credited"));
        // bioDlgBtn6 closes the cashback info dialog.
        tap("bioDlgBtn6");
        assertFalse(shown("bioDlgMessage"));
        page("cardBg", 0);
        assertTrue(shown("debitCardInfoContainer"));
        // Back on page 0, the debit page shows the debit card's balance again.
        assertEquals("$1250.75", text("balance"));
    }

    @Test
    public void theSummaryOfABackupCardWhoseDetailMayBeViewedOffersTheCardDetailButton() {
        // the backup card's detail may be viewed (as the debit card's may)
        JsonObject backup = serverCard("100000000004");
        backup.addProperty("showViewCardDetail", "Y");
        // The debit card's detail map is deep-copied, so the two seeded cards do not share one
        // JsonObject.
        backup.add("cardViewDetailMap", serverCard(DEBIT).get("cardViewDetailMap").deepCopy());
        signInAsJohn();
        tapText("Backup cards");
        tapText("4111 **** **** 2222");
        tapText("View card details");
        // The card detail screen shows the backup card's own number.
        assertEquals("4111 **** **** 2222", text("lblCardNo"));
        assertEquals("Show card details", text("fetchCardDatBtn"));
    }
}
