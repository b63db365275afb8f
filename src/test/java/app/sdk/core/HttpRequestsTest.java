/*
 * Checks how an auth request answer is turned into PaymentParams. One test runs end to end through
 * a SessionTask against the stub server, one parses JSON directly with the required fields
 * missing, and one checks the application version the SDK adds to its requests. The end-to-end
 * tests need initSdk and an open session for the seeded user, and they wait on the main looper for
 * the task's callback.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramevel.mcpsdk.SdkTestBase;
import com.bramevel.mcpsdk.asynctask.SessionTask;
import com.bramevel.mcpsdk.utils.Methods;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import app.model.PaymentDetails;
import app.model.PaymentParams;
import app.model.VerificationResponse;
import app.request.ServiceRequest;

/**
 * The auth request (the "ADAUH" answer of a session request) that starts the OTP verification:
 * HttpRequests.parseAuthRequest maps the server's JSON into PaymentParams.
 */
public class HttpRequestsTest extends SdkTestBase {

    @Test
    public void aCardCheckThatAsksForACodeMapsToTheVerificationParams() {
        initSdk();
        String session = server.state().openSession("jsmith");
        ServiceRequest request = Methods.buildRequestParams("fetchCardDetailForSdk.action", session,
                Collections.singletonMap("cardReferenceNo", "100000000001"));
        // A one-element array lets the callback lambda store the answer, which arrives after
        // execute has returned.
        VerificationResponse[] answer = new VerificationResponse[1];

        new SessionTask<>(response -> answer[0] = (VerificationResponse) response, null).execute(request);

        waitFor("the answer", () -> answer[0] != null);
        assertEquals("ADAUH", answer[0].getResponseCode());
        PaymentParams params = (PaymentParams) answer[0].getPayload();
        JsonArray verifications = server.state().seedArray("wallet_verifications");
        // The currency field carries the external id of the newest seeded wallet verification, the
        // last in the array. The amount field carries the request's page name.
        assertEquals(verifications.get(verifications.size() - 1).getAsJsonObject().get("externalId").getAsString(), params.getCurrency());
        assertEquals(request.getPageName(), params.getAmount());
        // The order id holds the request's parameters as a query string, and no empty parameter
        // leaves a doubled or trailing ampersand.
        assertTrue(params.getOrderId(), params.getOrderId().contains("&cardReferenceNo=100000000001"));
        assertFalse("no empty parameter", params.getOrderId().contains("&&") || params.getOrderId().endsWith("&"));
        assertEquals(session, params.getDescription());
        PaymentDetails details = params.getDetails();
        // The details carry the server's masked email, the masked card number and a single
        // credential whose value is 6.
        assertEquals("O", details.getMerchantId());
        assertEquals("j****@example.com", details.getReference());
        assertEquals("******0101", details.getTokenRef());
        assertEquals(1, details.getCredentials().size());
        assertEquals("6", details.getCredentials().get(0).getValue());
    }

    @Test
    public void anAuthRequestWithoutItsFieldsIsNone() throws Exception {
        ServiceRequest request = new ServiceRequest();
        // Null JSON, and JSON without addAuthVerificationFields, give null rather than throwing.
        assertNull(HttpRequests.parseAuthRequest(null, request));
        assertNull(HttpRequests.parseAuthRequest(new JSONObject("{\"externalId\":\"EXT-7\"}"), request));
        // one field without its fieldMinLength fails the whole parse
        assertNull(HttpRequests.parseAuthRequest(new JSONObject("{\"addAuthVerificationFields\":{"
                + "\"fieldDataType\":\"S\",\"additionaAuthVerificationFields\":[{\"fieldMinLength\":\"6\"},{}]}}"), request));
    }

    @Test
    public void theSdksRequestsSendTheApplicationVersion() {
        initSdk();
        JsonObject[] received = new JsonObject[1];
        // The route captures the parameters the server receives for that action.
        server.route("fetchCardDetailForSdk.action", call -> received[0] = call.params);
        ServiceRequest request = Methods.buildRequestParams("fetchCardDetailForSdk.action", server.state().openSession("jsmith"),
                Collections.singletonMap("cardReferenceNo", "100000000001"));
        VerificationResponse[] answer = new VerificationResponse[1];

        new SessionTask<>(response -> answer[0] = (VerificationResponse) response, null).execute(request);

        waitFor("the answer", () -> answer[0] != null);
        assertEquals("1.0", received[0].get("mobileApplicationVersion").getAsString()); // the manifest's versionName
    }
}
