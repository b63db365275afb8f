/*
 * Runs the send-money flow against the stub server for a typed mobile number or e-mail address, a
 * phone-book contact and a Facebook friend, each through review and confirmation, and also checks
 * the input and balance errors. openAndFill signs in, opens the menu, waits for the contacts
 * button and fills the recipient and amount. waitFor polls because a server reply can arrive after
 * the app first goes idle. Results are read back from the server's seeded cards and transfer
 * history, where the first entry is the newest, and the Facebook tests set up the SDK session that
 * the @After method clears.
 */
package com.i2c.mcpcc.sendmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.sendmoney.adapter.FriendListAdapter;
import com.i2c.mobile.base.util.BaseMethods;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Send money (m_SendMoney): to a mobile number or e-mail address typed in, to a contact of the phone
 * book, to a Facebook friend; the server looks the recipient up, charges the fee and moves the money.
 */
public class SendMoneyTest extends AppTestBase {

    private static final String JOHNS_DEBIT = "100000000001";
    private static final String ANNAS_CARD = "100000000003";

    /**
     * Finds the card by reference in the server's seeded cards; an unknown reference throws
     * AssertionError, so the test fails with that reference named.
     */
    private String balance(String cardRef) {
        for (JsonElement e : server.state().seedArray("cards")) {
            if (cardRef.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) {
                return e.getAsJsonObject().get("availableBalance").getAsString();
            }
        }
        throw new AssertionError("no card " + cardRef);
    }

    /** The newest transfer of John's debit card on the server. */
    private JsonObject newestTransfer() {
        // Relies on the history array holding the newest transfer at index 0.
        return server.state().seedArray("sendmoney_history").get(0).getAsJsonObject();
    }

    /** Waits until the view of that id shows: a server's answer may come after the app first settles. */
    private void waitFor(String id) {
        // Polls with waitIdle for up to 10 seconds, then asserts once more with the screen dump as
        // the message, so a timeout reports what was on screen.
        long end = System.currentTimeMillis() + 10_000;
        while (!shown(id) && System.currentTimeMillis() < end) waitIdle();
        assertTrue(device.screen(), shown(id));
    }

    private void openAndFill(String recipient, String amount) {
        signInAsJohn();
        openMenu("m_SendMoney");
        // Waiting for the contacts button makes sure the screen is shown before its inputs are
        // typed into.
        waitFor("CONTACTS");
        type("contactInput", recipient);
        type("amountInput", amount);
    }

    @Test
    public void moneySentToAMobileNumberLeavesTheCardForTheRecipientsCard() {
        openAndFill("5555550102", "25");
        tap("btnCont");
        waitFor("lblToContact");

        // the server's fee of the card's program, and amount plus fee as the debit
        assertEquals("To: 5555550102", text("lblToContact"));
        // An amount of 25 plus the 1.50 fee gives the 26.5 total debit.
        assertEquals("Fee: $1.50", text("lblFee"));
        assertEquals("Total debit: 26.5", text("lblDebitAmount"));
        tap("contBtn");
        waitFor("successTitle");

        assertEquals("Your money was sent.", text("successTitle"));
        assertFalse("the loading overlay is left up", shown("base_progress_overlay"));
        // 1250.75 less 26.50 leaves 1224.25, and the recipient's card is checked in its own
        // currency.
        assertEquals("1224.25", balance(JOHNS_DEBIT));
        assertEquals("in euros", "110.00", balance(ANNAS_CARD));
        assertEquals("Anna", newestTransfer().get("recFirstName").getAsString());
        // A recipient the lookup found gives status P here, while the missed lookup in the next
        // test gives L with a reclaim allowed.
        assertEquals("P", newestTransfer().get("transferStatus").getAsString());
    }

    @Test
    public void aRecipientTheLookupMissesGetsAnUnclaimedTransfer() {
        // No customer has this address, so the transfer is left unclaimed: 10 + 1.50 takes 1250.75
        // down to 1239.25, and the transfer stays reclaimable.
        openAndFill("nobody@example.com", "10");
        tap("btnCont");
        waitFor("lblToContact");
        assertEquals("To: nobody@example.com", text("lblToContact"));
        tap("contBtn");
        waitFor("successTitle");

        assertTrue(text("successTitle"), text("successTitle").startsWith("Your money is on its way."));
        assertEquals("To: nobody@example.com", text("lblSentTo"));
        assertEquals("1239.25", balance(JOHNS_DEBIT));
        assertEquals("L", newestTransfer().get("transferStatus").getAsString());
        assertTrue(newestTransfer().get("reclaimAvailable").getAsBoolean());
    }

    @Test
    public void anEmptyRecipientAndAnAmountOverTheBalanceShowTheirErrors() {
        // An empty recipient is caught on the screen itself: the error shows inside the input and
        // the Continue button stays up.
        openAndFill("", "25");
        tap("btnCont");
        assertTrue(text("contactInput"), text("contactInput").contains("Please enter the recipient's mobile number or e-mail address."));
        assertTrue(shown("btnCont"));

        // 1250.00 is within the balance of 1250.75, but not with the fee of 1.50
        type("contactInput", "5555550102");
        type("amountInput", "1250.00");
        tap("btnCont");
        waitFor("lblToContact");
        tap("contBtn");
        waitFor("genericDlgMessage");
        assertEquals("The amount and the fee (1251.50) are more than the card's available balance.", text("genericDlgMessage"));
        assertEquals("1250.75", balance(JOHNS_DEBIT));
        assertEquals(1012, newestTransfer().get("debitTraceAuditNo").getAsInt());
    }

    @Test
    public void aPhoneBookContactsNumberFindsSeveralCustomersToChooseFrom() {
        openAndFill("", "");
        tap("CONTACTS");
        // a contact with two phone numbers and an e-mail address
        device.pickContact("Maria Garcia", "+1 (555) 555-0177", "555-555-0199", "m.garcia@example.com");
        waitIdle();

        // the first number and the e-mail address first, the other number under them
        assertEquals("Maria Garcia", text("txtName"));
        // The first number is listed without its spaces, and picking it later puts 5555550177 into
        // the recipient input.
        assertEquals("+1(555)555-0177", text("txtPhoneEmail#1"));
        assertEquals("m.garcia@example.com", text("txtPhoneEmail#2"));
        assertEquals("555-555-0199", text("txtPhoneEmail#3"));
        tap("rowContactDetail#1");
        waitFor("CONTACTS");

        assertTrue(text("contactInput"), text("contactInput").contains("5555550177"));
        type("amountInput", "10");
        tap("btnCont");
        // Two customers share the number, so a list of profiles is shown, and the second profile
        // is the one paid.
        waitFor("txtCustomerPlace");
        // two customers have that number
        assertEquals("Austin, TX", text("txtCustomerPlace#1"));
        tap("rowCustomerProfile#2");
        waitFor("lblToContact");
        assertEquals("To: 5555550177", text("lblToContact"));
        tap("contBtn");
        waitFor("successTitle");

        assertEquals("Your money was sent.", text("successTitle"));
        assertEquals("100000000001", newestTransfer().get("cardReferenceNo").getAsString());
        assertEquals("Maria", newestTransfer().get("recFirstName").getAsString());
        // 10 plus the 1.50 fee is 11.50, and 1250.75 - 11.50 = 1239.25.
        assertEquals("1239.25", balance(JOHNS_DEBIT));
    }

    @After
    public void signOutOfFacebook() {
        // Tests that never call signInToFacebook leave the SDK uninitialized, and then nothing is
        // cleared; otherwise the token and profile are reset so the next test starts signed out.
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    /** The phone is signed in to Facebook as fb-1001; Facebook's own servers are not reachable
     *  here, so the SDK's background calls are dropped. */
    private void signInToFacebook() {
        // An executor that discards every command keeps the SDK's background work from running.
        FacebookSdk.setExecutor(command -> { });
        FacebookSdk.setApplicationId("100000000000001");
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The token grants public_profile and user_friends for user id fb-1001, the key under
        // which the server's seeded friend list is stored.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "100000000000001", "fb-1001",
                Arrays.asList("public_profile", "user_friends"), null, null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("fb-1001", "John", null, "Smith", "John Smith", null, null));
    }

    @Test
    public void aFacebookFriendIsPaidThroughTheFriendList() {
        signInToFacebook();
        openAndFill("", "");
        tap("Movocash_fb");
        waitFor("nameSocialMedia");
        assertEquals("Peter Brown", text("nameSocialMedia#1"));
        assertEquals("Lucy Gray", text("nameSocialMedia#2"));
        tap("rowSocialMediaContact#1");
        waitFor("CONTACTS");

        assertTrue(text("contactInput"), text("contactInput").contains("Peter Brown"));
        type("amountInput", "20");
        tap("btnCont");
        waitFor("lblToContact");
        assertEquals("To: Peter Brown", text("lblToContact"));
        tap("contBtn");
        waitFor("successTitle");

        assertEquals("Your money was sent.", text("successTitle"));
        // A friend transfer is stored with reference type F and without a reclaim, unlike the
        // unclaimed transfer above.
        assertEquals("F", newestTransfer().get("paymentRefIdType").getAsString());
        assertEquals("Brown", newestTransfer().get("recLastName").getAsString());
        assertFalse(newestTransfer().get("reclaimAvailable").getAsBoolean());
    }

    @Test
    public void aRecycledFriendRowShowsThePlaceholderForAFriendWithoutAUserId() {
        // Facebook gives Lucy Gray without a userId, so no picture is asked for her
        server.state().seed("sendmoney_facebook_friends").getAsJsonObject().getAsJsonArray("fb-1001")
                .get(1).getAsJsonObject().remove("userId");
        // The seed change above has to come before the friend list is fetched, which only happens
        // after this sign-in and the tap below.
        signInToFacebook();
        openAndFill("", "");
        tap("Movocash_fb");
        waitFor("nameSocialMedia");
        // The view holder at adapter position 0 is the first friend's row.
        RecyclerView list = (RecyclerView) device.require("rvContacts");
        FriendListAdapter.SocialMediaContactViewHolder row =
                (FriendListAdapter.SocialMediaContactViewHolder) list.findViewHolderForAdapterPosition(0);

        // Peter Brown's row with his loaded picture is recycled for Lucy Gray
        Bitmap peter = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A red 40x40 bitmap marks the row as showing a loaded picture, so a rebind that leaves it
        // in place can be detected.
        peter.eraseColor(Color.RED);
        row.getImg().getImageView().setImageBitmap(peter);
        // Binding the same holder to position 1 mimics the recycler reusing the row for the second
        // friend.
        list.getAdapter().onBindViewHolder(row, 1);

        assertEquals("Lucy Gray", row.getTitle().getText());
        Drawable shownPicture = row.getImg().getImageView().getDrawable();
        // The placeholder is rendered from ic_user and compared pixel for pixel with sameAs; the
        // shown drawable has to be a RoundedBitmapDrawable that wraps that bitmap.
        Bitmap placeholder = BaseMethods.getBitmapFromVectorDrawable(list.getContext(), R.drawable.ic_user);
        assertTrue("the row still shows " + shownPicture, shownPicture instanceof RoundedBitmapDrawable
                && ((RoundedBitmapDrawable) shownPicture).getBitmap().sameAs(placeholder));
    }
}
