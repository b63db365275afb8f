/*
 * Exercises the friends-and-family module end to end against the stub server: reading the list,
 * filtering it locally, adding internal members found by customer search and external members by
 * card number, editing, deleting after confirmation and starting a transfer. Assertions read both
 * the rendered screen text and the server's seeded member array, which the app's calls change, so
 * a test can prove a change reached the server. Helpers chain the taps for each path, and rows and
 * their action buttons are addressed by a '#n' suffix on the widget id.
 */
package com.i2c.mcpcc.friendsandfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.model.BuddyDao;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.device.Device;

/** Friends and family: list, local search, add internal and external members, edit, delete, transfer. */
public class FriendsAndFamilyTest extends AppTestBase {

    /** Signs in as John and opens friends and family: Anna, Bri and Landlord (external). */
    private void openMembers() {
        signInAsJohn();
        openMenu("m_ManageFnF");
    }

    /** John's member of that nickname on the server, or null. */
    private JsonObject member(String nick) {
        // The seeded array can hold rows of several owners, so both owner and nickname must match;
        // String.equals makes the nickname match case-sensitive.
        for (JsonElement e : server.state().seedArray("friendsandfamily_members")) {
            JsonObject m = e.getAsJsonObject();
            if ("jsmith".equals(m.get("userId").getAsString()) && nick.equals(m.get("buddyNick").getAsString())) return m;
        }
        // Returns null rather than throwing, so tests can assert that a member is absent after a
        // refused add or a delete.
        return null;
    }

    /** Slides out the actions of the n-th row and taps one (btnTransfer, btnEditFnF, btnDeleteFnF). */
    private void rowAction(int row, String action) {
        // The row must be tapped first to slide its actions out; the action button's id carries
        // the same row suffix.
        tap("llTopView#" + row);
        tap(action + "#" + row);
    }

    private void searchLocally(String term) {
        tap("Search");
        type("searchEditText", term);
        // Firing the field's keyboard action submits the term; waiting for idle lets the list
        // redraw before the caller reads the screen.
        device.action("searchEditText");
        waitIdle();
    }

    /** From the list to the customer search (internal member), name search chosen. */
    private void openCustomerSearchByName() {
        // Add then Continue keeps the default internal choice and opens the customer search, where
        // email is the first option; the selector tap switches to the name search.
        tap("Add");
        tap("btnContinue");
        tap("profileSelectorButton");
    }

    private void openExternalForm() {
        tap("Add");
        // Choosing the external option before Continue opens the card-number form instead of the
        // customer search.
        tap("btnSlctrExternal");
        tap("btnContinue");
    }

    private Fragment topFragment() {
        // The last fragment in the support manager's list is taken as the one on top, the module
        // opened most recently.
        List<Fragment> fragments = ((FragmentActivity) device.activity()).getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    // ---- list ----

    @Test
    public void theListShowsTheMembersFromTheServerWithTheirPictures() {
        openMembers();
        String screen = device.screen();
        // Nicknames are searched with their surrounding quotes, so a whole text value must match,
        // not a fragment of longer text.
        assertTrue(screen, screen.contains("\"Anna\"") && screen.contains("\"Bri\"") && screen.contains("\"Landlord\""));
        assertTrue(screen, screen.contains("4012 **** **** 1881"));
        assertTrue(screen, screen.contains("Added on Mar 14,2024"));
        assertTrue(screen, screen.contains("\"External\""));
        // Bri's owner has a public picture: fetched by mobile number and kept for the session
        byte[] picture = AppSession.getInstance().getProfileImages().get("+15555550201");
        assertTrue(picture != null && picture.length > 1);
        // The session caches every member the server returned, the external one included, so the
        // count is three.
        assertEquals(3, AppSession.getInstance().getBuddies().size());
    }

    @Test
    public void aUserWithoutMembersSeesTheEmptyListAndCanAdd() {
        // Each remove(0) drops the current first entry, and three of them clear the rows the list
        // would show; this has to happen before openMembers, because the screen fetches the list
        // when it opens.
        server.state().seedArray("friendsandfamily_members").remove(0);
        server.state().seedArray("friendsandfamily_members").remove(0);
        server.state().seedArray("friendsandfamily_members").remove(0);
        openMembers();
        assertEquals("You have not added any friends or family yet.", text("llNoFnfFound"));
        // With no members there is nothing to search, so the Search action is not offered.
        assertFalse(shown("Search"));
        tap("btnAddNewFnf");
        assertTrue(shown("btnSlctrInternal"));
    }

    // ---- local search ----

    @Test
    public void searchingTheListShowsTheMatchingMembersOrNone() {
        openMembers();
        searchLocally("bri");
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Bri\""));
        assertFalse(screen, screen.contains("\"Anna\"") || screen.contains("\"Landlord\""));

        // Closes the first search before the next term is entered.
        tap("btnModuleLeft");
        searchLocally("zzz");
        assertEquals("No member matches your search.", text("llNoFnfsearched"));
        // No row title is on screen when nothing matches.
        assertFalse(shown("tvFnfTitle"));
    }

    // ---- add an internal member ----

    @Test
    public void addingACustomerFoundByNameMakesThemAMember() {
        openMembers();
        openCustomerSearchByName();
        type("etFnfLastName", "Brown");
        tap("btnFnFSearch");
        // seven Browns in pages of five: the second page follows at the end of the first
        assertTrue(shown("tvFnfTitle#7"));
        assertFalse(shown("tvFnfTitle#8"));
        assertTrue(text("tvFnfTitle#2").contains("Beth Brown"));

        tap("llTopView#2");
        assertTrue(text("tvSelectedAddedBuddyTitle").contains("Beth Brown"));
        type("etAddedFnFNickName", "Bethy");
        tap("btnAddFnFDetailContinue");
        assertEquals("Bethy is now one of your friends and family.", text("buddy_name"));
        JsonObject added = member("Bethy");
        // An internal member is stored with the picked customer's card reference and the external
        // flag N.
        assertEquals("200000000002", added.get("cardReffrenceNo").getAsString());
        assertEquals("N", added.get("isExternalCard").getAsString());

        tap("btnManageFnF");
        assertTrue(device.screen().contains("\"Bethy\""));
    }

    @Test
    public void theSearchNeedsTheChosenFieldAndAValidValue() {
        openMembers();
        tap("Add");
        tap("btnContinue");
        // email is the first option: Search waits for the address, which must be one
        assertFalse(enabled("btnFnFSearch"));
        type("etFnfEmailAddress", "beth.brown");
        assertTrue(enabled("btnFnFSearch"));
        tap("btnFnFSearch");
        assertTrue(text("etFnfEmailAddress"), text("etFnfEmailAddress").contains("Please enter a valid email address."));
        // switching to the name search waits for the last name
        tap("profileSelectorButton");
        assertFalse(enabled("btnFnFSearch"));
        type("etFnfLastName", "Nobody");
        tap("btnFnFSearch");
        // A name with no customers gives a dialog; dismissing it goes back to the search form.
        assertEquals("No customer matches your search.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertTrue(shown("btnFnFSearch"));
    }

    private boolean enabled(String button) {
        // Casts the view found by id to the base widget view and asks its button widget whether it
        // is enabled; a ClassCastException follows if the id is not a button.
        return ((ButtonWidget) ((BaseWidgetView) device.require(button)).getWidgetView()).isEnable();
    }

    @Test
    public void aCustomerAlreadyAddedCannotBePickedAndANicknameIsUnique() {
        openMembers();
        openCustomerSearchByName();
        type("etFnfFirstName", "Brian");
        type("etFnfLastName", "Brown");
        tap("btnFnFSearch");
        // A customer who is already a member carries a label in the results.
        assertEquals("Already added", text("lblAlreadyAdded"));
        tap("llTopView");
        // Either the form or the labelled results may still be shown; the test only requires that
        // the nickname step did not open.
        assertTrue(shown("btnFnFSearch") || shown("lblAlreadyAdded"));
        assertFalse(shown("btnAddFnFDetailContinue"));

        tap("btnModuleLeft");
        tap("profileSelectorButton");
        type("etFnfFirstName", "Omar");
        type("etFnfLastName", "Haddad");
        tap("btnFnFSearch");
        tap("llTopView");
        tap("btnAddFnFDetailContinue");
        // An empty nickname is refused with an error shown on the field itself.
        assertTrue(text("etAddedFnFNickName"), text("etAddedFnFNickName").contains("Please enter a nickname."));
        // The lower-case 'bri' is refused as taken although the existing nickname is 'Bri', so the
        // uniqueness check ignores case.
        type("etAddedFnFNickName", "bri");
        tap("btnAddFnFDetailContinue");
        assertEquals("You already have a member with this nickname.", text("genericDlgMessage"));
        assertNull(member("bri"));
    }

    // ---- add an external member ----

    @Test
    public void addingAnotherBanksCardMakesAnExternalMember() {
        openMembers();
        openExternalForm();
        // The widgets on the external form have numeric ids; the submit button 18 stays disabled
        // while the form is empty.
        assertFalse(enabled("18"));
        type("2", "4111 1111 1111 1111");
        type("8", "Mum");
        tap("18");
        assertTrue(text("buddy_name"), text("buddy_name").startsWith("Mum has been added."));
        JsonObject added = member("Mum");
        assertEquals("Y", added.get("isExternalCard").getAsString());
        // The server stores the card only in masked form, with the first four and last four digits
        // shown.
        assertEquals("4111 **** **** 1111", added.get("maskedCardNo").getAsString());
    }

    @Test
    public void theTermsOfAnotherBanksCardAreTheServersPdfAndTheFormWaitsForTheUser() throws Exception {
        openMembers();
        openExternalForm();
        type("2", "4111 1111 1111 1111");
        type("8", "Mum");
        // Taps the link text inside the form's terms sentence, which opens a module titled with
        // that text.
        device.link("terms and conditions");
        waitIdle();
        assertEquals("terms and conditions", text("tvModuleTitle"));
        tap("Download");
        // Saving is asynchronous: the test polls the device events until the saved-file event
        // appears, then compares the saved file with the server's PDF byte for byte.
        waitUntil(() -> device.takeEvents().contains("saved target/device-files/termsConditions.fileName"));
        assertArrayEquals(Files.readAllBytes(SERVER_DATA.resolve("friendsandfamily_terms.pdf")),
                Files.readAllBytes(new File(Device.SAVED_FILES, "termsConditions.fileName").toPath()));

        // Going back from the terms must keep the typed card number, so the add goes through
        // without retyping.
        device.back();
        waitIdle();
        assertTrue(text("2"), text("2").contains("4111 1111 1111 1111"));
        tap("18");
        assertTrue(text("buddy_name"), text("buddy_name").startsWith("Mum has been added."));
    }

    @Test
    public void anInvalidOrKnownCardIsRefused() {
        openMembers();
        openExternalForm();
        // A number that differs from the accepted one only in its last digit is refused with a
        // dialog.
        type("2", "4111 1111 1111 1112");
        type("8", "Mum");
        tap("18");
        assertEquals("The card number is not valid.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        // A card that a member already holds is refused as a duplicate; neither attempt creates a
        // member.
        type("2", "4012 8888 8888 1881");
        tap("18");
        assertEquals("This card is already in your friends and family.", text("genericDlgMessage"));
        assertNull(member("Mum"));
    }

    // ---- edit ----

    @Test
    public void editingAMembersNicknameChangesItOnTheServer() {
        openMembers();
        rowAction(1, "btnEditFnF");
        // Edit opens with the member's full name above the nickname field.
        assertTrue(text("tvSelectedBuddyTitle"), text("tvSelectedBuddyTitle").contains("Anna Miller"));
        type("etFnFNickName", "Annie");
        tap("btnFnFDetailContinue");
        // The back button appearing is taken as the sign that the save finished.
        assertTrue(shown("btnback"));
        assertEquals("Annie", member("Annie").get("buddyNick").getAsString());
        tap("btnback");
        assertTrue(device.screen().contains("\"Annie\""));
    }

    @Test
    public void anEmptyOrTakenNicknameIsNotSaved() {
        openMembers();
        rowAction(1, "btnEditFnF");
        // An empty nickname fails on the field and a taken one fails with a dialog; either way the
        // member keeps its old nickname.
        type("etFnFNickName", "");
        tap("btnFnFDetailContinue");
        assertTrue(text("etFnFNickName"), text("etFnFNickName").contains("Please enter a nickname."));
        type("etFnFNickName", "Landlord");
        tap("btnFnFDetailContinue");
        assertEquals("You already have a member with this nickname.", text("genericDlgMessage"));
        assertTrue(member("Anna") != null);
    }

    @Test
    public void anExternalMembersCommentsAreSavedOnceChanged() {
        openMembers();
        rowAction(3, "btnEditFnF");
        assertTrue(text("8"), text("8").contains("Landlord"));
        // On the external member's edit form, Save stays disabled until a field differs from the
        // stored values.
        assertFalse(enabled("18"));
        type("15", "Flat 2");
        tap("18");
        assertTrue(shown("btnback"));
        // Text typed into field 15 is stored under the member's comments property.
        assertEquals("Flat 2", member("Landlord").get("comments").getAsString());
    }

    // ---- delete ----

    @Test
    public void deletingAMemberAfterConfirmingTakesItOffTheServersList() {
        openMembers();
        rowAction(1, "btnDeleteFnF");
        assertEquals("Do you want to delete Anna from your friends and family?", text("genericDlgMessage"));
        // Btn5 confirms the delete; Btn4 then dismisses the result dialog.
        tap("genericDlgBtn5");
        assertEquals("Anna has been deleted from your friends and family.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertNull(member("Anna"));
        assertFalse(device.screen().contains("\"Anna\""));
        // The session's buddies drop from three to two, so the cached list is refreshed after the
        // delete.
        assertEquals(2, AppSession.getInstance().getBuddies().size());
    }

    @Test
    public void cancellingTheDeleteKeepsTheMember() {
        openMembers();
        rowAction(1, "btnDeleteFnF");
        // On the confirmation, Btn4 cancels, so the server row and the screen row both remain.
        tap("genericDlgBtn4");
        assertTrue(member("Anna") != null);
        assertTrue(device.screen().contains("\"Anna\""));
    }

    // ---- transfer ----

    @Test
    public void transferToAMemberOpensTheShareTransferModuleWithTheMember() {
        openMembers();
        rowAction(2, "btnTransfer");
        // The transfer action opens a module container on top; the cast fails if the top fragment
        // is anything else.
        ModuleContainer module = (ModuleContainer) topFragment();
        assertEquals("m_ShareTransfer", module.getTaskId());
        // The Y flag and the shared buddy object are how the share-transfer module receives the
        // chosen member.
        assertEquals("Y", module.getData("show_fnf_card_picker_vc"));
        assertEquals("Bri", ((BuddyDao) module.getSharedObjData("selectedBuddy")).getBuddyNick());
    }
}
