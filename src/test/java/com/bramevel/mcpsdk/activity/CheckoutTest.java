/*
 * Runs the SDK's dialog checkout under Robolectric and plays the browser by hand. PostingWebView
 * records the post the SDK makes and post sends it to the stub server. submit finds a form by its
 * button text and posts it, and follow gives the page's refresh address to the SDK's web view
 * client. The Caller records which ProcessListener callbacks the SDK used, so each test asserts on
 * those and on the stub server's seeded cards and checkouts. Every test starts the SDK first and
 * opens each checkout through an intent with a task id, parameters and a dialog-mode
 * CertificateSource.
 */
package com.bramevel.mcpsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramevel.mcpsdk.SdkTestBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.myClinCard.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback.ProcessListener;
import app.sdk.core.SslConfigManager;
import app.sdk.core.ViewIds;
import app.sdk.core.config.DisplayMode;
import mcp.sdk.core.config.CertificateSource;

/**
 * The web-view checkout, started as the SDK's caller starts it, against the stub server's pages.
 * The test plays the web view's browser: it posts what the SDK gives the web view, submits the
 * page's buttons, and hands the page's mcpsdk:// address to the SDK's web view client.
 */
@Config(shadows = CheckoutTest.PostingWebView.class)
public class CheckoutTest extends SdkTestBase {
    /**
     * Card reference of the seeded card that is charged; balance reads it back from the seed.
     */
    private static final String CARD = "100000000001";

    /** The web view's post (the real one needs a browser engine). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Recorded instead of loaded. openedPage waits until postedUrl is set and then makes
            // the post itself.
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The caller's listener. */
    static class Caller implements ProcessListener {
        Map<String, String> success;
        String failure;
        boolean cancelled;
        boolean closed;

        @Override public void onFailure(String code, String message) { failure = code + " " + message; }
        @Override public void onSuccess(Map<String, String> data) { success = data; }
        @Override public void onRetry() { }
        @Override public void onCancel() { cancelled = true; }
        @Override public void onClose() { closed = true; }
        @Override public boolean onLoadingStarted() { return false; }
    }

    /**
     * JUnit creates a new instance for each test, so results never carry over between tests,
     * though the two checkouts within one test share this listener.
     */
    private final Caller caller = new Caller();

    @Before
    public void initSdkAsTheCallerDoes() {
        initSdk();
    }

    /** Starts the checkout task in the SDK's dialog, as the README says. */
    private ActivityController<MCPSDKDialogActivity> startCheckout(String taskId, String amount) {
        // Registered before the activity is built, so the callbacks of this checkout reach the
        // caller.
        SslConfigManager.getInstance().setConfig(caller);
        HashMap<String, String> params = new HashMap<>();
        params.put("cardReferenceNo", CARD);
        params.put("amount", amount);
        CertificateSource uiConfig = new CertificateSource();
        uiConfig.setDisplayMode(DisplayMode.DIALOG);
        Intent intent = new Intent(app, MCPSDKDialogActivity.class)
                .putExtra("taskId", taskId)
                .putExtra("params", params)
                .putExtra("uiConfig", uiConfig);
        // setup() takes the activity through create, start and resume. The task's page is posted
        // later, and openedPage waits for it.
        return Robolectric.buildActivity(MCPSDKDialogActivity.class, intent).setup();
    }

    /** The page the web view opens once the SDK has the task from the server. */
    private String openedPage(MCPSDKDialogActivity activity) throws IOException {
        PostingWebView web = Shadow.extract(activity.findViewById(ViewIds.webView));
        // The post comes only after the server has answered for the task, so this waits on the
        // main looper for up to the base's 20 seconds.
        waitFor("the checkout page", () -> web.postedUrl != null);
        return post(web.postedUrl, web.postedData);
    }

    /** Submits the page's form of that button; the answer. */
    private static String submit(String page, String button) throws IOException {
        // Matches a post form with exactly one hidden input directly before the named button. The
        // body posted is that input's name=value as it stands, without URL encoding, so the value
        // must not need encoding.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"><input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]+)\"><button type=\"submit\">"
                + button + "</button>").matcher(page);
        assertTrue(page, form.find());
        return post(form.group(1), form.group(2) + "=" + form.group(3));
    }

    /** The web view goes where the page sends it, through the SDK's client. */
    private static void follow(MCPSDKDialogActivity activity, String page) {
        // Takes the address from the page's refresh tag: everything after url= up to the next
        // quote.
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, refresh.find());
        WebView web = activity.findViewById(ViewIds.webView);
        // True means the SDK's client handled the address itself instead of letting the web view
        // load it; the tests check the caller's callbacks right after this.
        assertTrue(((ShadowWebView) Shadow.extract(web)).getWebViewClient().shouldOverrideUrlLoading(web, refresh.group(1)));
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole answer body. An error status makes getInputStream throw an IOException,
        // which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String balance() {
        for (JsonElement e : server.state().seedArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            if (CARD.equals(card.get("cardReferenceNo").getAsString())) return card.get("availableBalance").getAsString();
        }
        // Null when no seeded card has the reference.
        return null;
    }

    @Test
    public void payingTheCheckoutHandsTheServersResultToTheCaller() throws Exception {
        MCPSDKDialogActivity activity = startCheckout("checkout", "25").get();

        String page = openedPage(activity);
        // The page shows the amount with two decimals and the card number masked in the middle.
        assertTrue(page, page.contains("Pay $25.00 with card 4111 **** **** 1111"));
        follow(activity, submit(page, "Pay"));

        assertNotNull(caller.success);
        assertEquals("00", caller.success.get("responseCode"));
        JsonObject paid = server.state().seedArray("sdk_checkouts").get(0).getAsJsonObject();
        assertEquals("PAID", paid.get("status").getAsString());
        assertEquals(paid.get("transactionId").getAsString(), caller.success.get("transactionId"));
        // 25 less than the 1250.75 that the declined checkout leaves untouched.
        assertEquals("1225.75", balance());
    }

    @Test
    public void whileTheTaskLoadsTheDialogShowsTheAppNameOnItsRoundedCorners() {
        MCPSDKDialogActivity activity = startCheckout("checkout", "25").get();

        // the ids that app.sdk.core.StringIds and ResourceIds hold as numbers
        assertEquals(app.getString(R.string.app_name), ((TextView) activity.getSupportActionBar().getCustomView().findViewById(ViewIds.txtTitle)).getText().toString());
        // A GradientDrawable on the window's decor view is what gives the dialog its rounded
        // corners.
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
    }

    @Test
    public void anUnknownTaskIsAFailureForTheCaller() {
        ActivityController<MCPSDKDialogActivity> checkout = startCheckout("transfer", "25");

        waitFor("the failure", () -> caller.failure != null);
        // The caller gets code and message joined by a space, and the dialog finishes on its own.
        assertEquals("SDK2 This service is not available.", caller.failure);
        assertTrue(checkout.get().isFinishing());
    }

    @Test
    public void aDeclinedCancelledOrClosedCheckoutReachesTheCaller() throws Exception {
        MCPSDKDialogActivity activity = startCheckout("checkout", "5000").get();
        follow(activity, submit(openedPage(activity), "Pay"));
        // An amount of 5000 is declined with code 51, and the card keeps its 1250.75.
        assertEquals("51 Declined", caller.failure);
        assertNull(caller.success);
        assertEquals("1250.75", balance());

        ActivityController<MCPSDKDialogActivity> second = startCheckout("checkout", "25");
        follow(second.get(), submit(openedPage(second.get()), "Cancel"));
        assertTrue(caller.cancelled);
        // The second checkout is the second record, after the declined one.
        assertEquals("CANCELLED", server.state().seedArray("sdk_checkouts").get(1).getAsJsonObject().get("status").getAsString());

        // The activity's close reaches the caller as onClose once the activity is destroyed.
        second.pause().stop().destroy();
        assertTrue(caller.closed);
    }

    @Test
    public void backFirstGoesBackInThePagesHistoryThenClosesTheCheckout() throws Exception {
        MCPSDKDialogActivity activity = startCheckout("checkout", "25").get();
        openedPage(activity);
        PostingWebView web = Shadow.extract(activity.findViewById(ViewIds.webView));
        // Two history entries give the web view one step it can go back.
        web.pushEntryToHistory(web.postedUrl);
        web.pushEntryToHistory(web.postedUrl + "#terms");

        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse("closed on going back in the page", caller.closed);
        assertFalse(activity.isFinishing());

        // With no earlier entry left, the second back closes the checkout and tells the caller.
        activity.onBackPressed();
        assertTrue(caller.closed);
        assertTrue(activity.isFinishing());
    }
}
