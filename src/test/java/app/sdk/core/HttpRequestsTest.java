package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ConcurrentHashMap;

import app.model.PaymentParams;
import app.request.ServiceRequest;

/**
 * The auth request ("ADAUH" payload) that starts the OTP verification of a session request.
 * app.sdk.core is instrumented so that SslConfigManager's System.loadLibrary("native-lib"), a
 * library only the device build has, is a no-op here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.sdk.core")
public class HttpRequestsTest {

    private static ServiceRequest request() {
        ServiceRequest request = new ServiceRequest();
        request.setPageName("http://localhost:8080/fetchCardDetailForSdk.action");
        request.setCallbackUrl("SESSION1");
        request.setUserId("android 15");
        return request;
    }

    @Test
    public void mapsAnAuthRequest() throws Exception {
        JSONObject payload = new JSONObject("{\"externalId\":\"EXT-7\",\"addAuthVerificationFields\":{"
                + "\"fieldDataType\":\"O\",\"maskedEmail\":\"j***@mail.com\","
                + "\"additionaAuthVerificationFields\":[{\"fieldMinLength\":\"6\"},{\"fieldMinLength\":\"4\"}]}}");

        PaymentParams params = HttpRequests.parseAuthRequest(payload, request());

        assertEquals("EXT-7", params.getCurrency());
        assertEquals("http://localhost:8080/fetchCardDetailForSdk.action", params.getAmount());
        assertEquals("SESSION1", params.getDescription());
        assertTrue(params.getOrderId(), params.getOrderId().startsWith("IMEI=&mobileOSVersion=android+15&"));
        assertEquals("O", params.getDetails().getMerchantId());
        assertEquals("j***@mail.com", params.getDetails().getReference());
        assertEquals("", params.getDetails().getTokenRef());
        assertEquals(2, params.getDetails().getCredentials().size());
        assertEquals("6", params.getDetails().getCredentials().get(0).getValue());
        assertEquals("4", params.getDetails().getCredentials().get(1).getValue());
    }

    @Test
    public void rejectsAnAuthRequestWithoutItsFields() throws Exception {
        assertNull(HttpRequests.parseAuthRequest(null, request()));
        assertNull(HttpRequests.parseAuthRequest(new JSONObject("{\"externalId\":\"EXT-7\"}"), request()));
        // one field without its fieldMinLength fails the whole parse
        assertNull(HttpRequests.parseAuthRequest(new JSONObject("{\"addAuthVerificationFields\":{"
                + "\"fieldDataType\":\"S\",\"additionaAuthVerificationFields\":[{\"fieldMinLength\":\"6\"},{}]}}"), request()));
    }

    @Test
    public void queryStringHasTheFixedFieldsThenTheNonEmptyExtras() {
        ServiceRequest request = request();
        ConcurrentHashMap<String, String> extras = new ConcurrentHashMap<>();
        extras.put("externalId", "EXT 7");
        extras.put("empty", "");
        request.setHeaders(extras);

        String query = HttpRequests.buildQueryString(request);

        assertTrue(query, query.contains("&sdKVersion=2.2.7&"));
        assertTrue(query, query.endsWith("&&externalId=EXT+7"));
        assertTrue(query, !query.contains("empty="));
    }
}
