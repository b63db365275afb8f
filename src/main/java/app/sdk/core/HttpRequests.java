/*
 * Turns a JSON authentication reply plus a ServiceRequest into a PaymentParams holding a
 * PaymentDetails and its credential list, builds the form-style argument string, and sends a text
 * body over a URL connection, returning the reply text. parseAuthRequest calls buildQueryString to
 * fill the order id. sendRequest reads the reply through readStream. buildQueryString and
 * sendRequest both read the SslConfigManager singleton, and sendRequest also reads SessionManager,
 * so what they send depends on the state those singletons hold when called.
 */
package app.sdk.core;

import android.text.TextUtils;

import com.bramevel.mcpsdk.asynctask.BaseAsyncTask;
import com.bramevel.mcpsdk.utils.Methods;
import com.bramevel.mcpsdk.utils.SslPinning;

import app.model.PaymentDetails;
import app.model.PaymentParams;
import app.request.ServiceRequest;
import app.session.SessionManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class HttpRequests {

    /**
     * Returns null when object is null or when any required key is missing or of the wrong type,
     * because every JSONException is caught. The required keys are addAuthVerificationFields, its
     * additionaAuthVerificationFields array and fieldDataType, plus fieldMinLength on each array
     * item. serviceRequest is not checked, so a null serviceRequest with a non-null object throws
     * a NullPointerException that is not caught here.
     */
    public static PaymentParams parseAuthRequest(JSONObject object, ServiceRequest serviceRequest){

        if(object != null) {
            try {
                PaymentParams params = new PaymentParams();

                // externalId is optional; when it is absent the currency setter is never called.
                if (object.has("externalId")) {
                    params.setCurrency(object.getString("externalId"));
                }
                params.setAmount(serviceRequest.getPageName());
                // The order id receives the whole argument string from buildQueryString, so it
                // changes with SslConfigManager state and with the request headers.
                params.setOrderId(buildQueryString(serviceRequest));
                params.setDescription(serviceRequest.getCallbackUrl());

                PaymentDetails details = new PaymentDetails();

                // If this key is missing the whole parse ends in the catch and returns null,
                // discarding the params already filled.
                JSONObject addAuthFieldObj = object.getJSONObject("addAuthVerificationFields");
                JSONArray addAuthFieldArray = addAuthFieldObj.getJSONArray("additionaAuthVerificationFields");
                details.setMerchantId(addAuthFieldObj.getString("fieldDataType"));
                // A missing masked email or mobile value becomes "" rather than null, so callers
                // always receive a string for both fields.
                if(addAuthFieldObj.has("maskedEmail"))
                    details.setReference(addAuthFieldObj.getString("maskedEmail"));
                else
                    details.setReference("");
                if(addAuthFieldObj.has("maskedMobileNo"))
                    details.setTokenRef(addAuthFieldObj.getString("maskedMobileNo"));
                else
                    details.setTokenRef("");

                List<PaymentDetails.Credential> list = new ArrayList<>();
                // One Credential is made per array item, in array order; items whose
                // fieldMinLength values are "4" and "6" give two credentials with values "4" and
                // "6". An empty array gives an empty list, never null.
                for(int i =0; i < addAuthFieldArray.length(); i++){
                    PaymentDetails.Credential creds = new PaymentDetails.Credential();
                    JSONObject authFieldItem = addAuthFieldArray.getJSONObject(i);
                    String value = authFieldItem.getString("fieldMinLength");
                    creds.setValue(value);
                    list.add(creds);
                }
                details.setCredentials(list);

                params.setDetails(details);
                return params;

            } catch (JSONException e) {
                // The exception is logged and swallowed, and control falls through to the final
                // return null.
                Methods.logException("Error", e);
            }
        }

        return null;
    }

    /**
     * The ten fixed parameters are always written in this order. The app id and version come from
     * SslConfigManager, and are sent empty before its init.
     */
    public static String buildQueryString(ServiceRequest serviceRequest){

        // Pairs are joined with "&" and carry no leading "?", so the result serves directly as a
        // request body.
        StringBuilder args = new StringBuilder();
        args.append(Methods.encodeQueryParam("IMEI", serviceRequest.getSessionId()));
        args.append("&").append(Methods.encodeQueryParam("mobileOSVersion", serviceRequest.getUserId()));
        args.append("&").append(Methods.encodeQueryParam("request_locale", serviceRequest.getToken()));
        // This expression is also used for the sdkAppId header in sendRequest, so query and header
        // carry the same id.
        args.append("&").append(Methods.encodeQueryParam("mobileApplicationId", Methods.getFirstToken(SslConfigManager.getInstance().getServerUrl())));
        args.append("&").append(Methods.encodeQueryParam("mobileApplicationVersion", SslConfigManager.getInstance().getToken()));
        args.append("&").append(Methods.encodeQueryParam("mobileVendor", serviceRequest.getAction()));
        args.append("&").append(Methods.encodeQueryParam("sdKVersion", Methods.SDK_VERSION));
        args.append("&").append(Methods.encodeQueryParam("deviceModel", serviceRequest.getBody()));
        args.append("&").append(Methods.encodeQueryParam("devicePlateform", serviceRequest.getEndpoint()));
        args.append("&").append(Methods.encodeQueryParam("deviceId", serviceRequest.getEndpoint()));

        // With null headers only the ten fixed pairs are sent. Entries with a null or empty key or
        // value are dropped, extras follow the map's iteration order, and a key equal to a fixed
        // name such as "IMEI" adds a second pair instead of replacing the first.
        if(serviceRequest.getHeaders() != null){

            // extra non-empty pairs are appended as further query parameters
            for(Map.Entry<String, String> entry : serviceRequest.getHeaders().entrySet()){
                if(!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                    args.append("&").append(Methods.encodeQueryParam(entry.getKey(), entry.getValue()));
                }
            }
        }

        return args.toString();
    }


    /**
     * readLine strips line terminators and lines are joined with no separator, so "a\nb" comes
     * back as "ab". On an IOException the text read so far is returned, never null;
     * try-with-resources closes the reader and with it the stream.
     */
    private static String readStream(InputStream stream){
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            Methods.logException("Exception: ", e);
        }
        return sb.toString();
    }

    /**
     * Returns the reply body, or null after a caught KeyManagementException,
     * NoSuchAlgorithmException, KeyStoreException or IOException; a malformed URL or an unknown
     * method name is an IOException, so it also ends in null.
     */
    public static String sendRequest(String urlRequest, String argString, Set<String> pins,
                                     String token, String request_method) {

        URLConnection connection = null;
        try {

            java.net.URL url = new URL(urlRequest);
            connection = url.openConnection();
            if(connection instanceof  HttpsURLConnection)
                ((HttpsURLConnection)connection).setRequestMethod(request_method);
            else if(connection instanceof HttpURLConnection)
                ((HttpURLConnection)connection).setRequestMethod(request_method);

            if(connection instanceof HttpsURLConnection){
                // Pinning is applied only to HTTPS connections and must come before
                // getOutputStream, which opens the connection.
                SslPinning.applyPinning(pins, (HttpsURLConnection)connection);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("sdkRedirectEnvironment", SessionManager.getInstance().getRedirectUrl());
            connection.setRequestProperty("sdkAppId", Methods.getFirstToken(SslConfigManager.getInstance().getServerUrl()));

            // The session cookie is added only for a non-empty token, as JSESSIONID=token.
            if(!Methods.isNullOrEmpty(token))
                connection.addRequestProperty("Cookie", "JSESSIONID="+token);

            connection.setDoOutput(true);
            // getOutputStream already connects, so the later connect() call has no further effect.
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8))) {
                out.write(argString);
                out.flush();
            }

            Methods.logError(BaseAsyncTask.class.getSimpleName() + " request:", url.toString());
            Methods.logError(BaseAsyncTask.class.getSimpleName() + " params:", argString);
            connection.connect();

            boolean https = connection instanceof  HttpsURLConnection;
            // For HTTP status codes of 400 and above, getInputStream throws an IOException, so
            // those replies give null instead of their error body.
            InputStream stream = connection.getInputStream();
            String response = readStream(stream);

            Methods.logError(BaseAsyncTask.class.getSimpleName() + " response:", response);
            return response;
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            Methods.logException("Error", e);
        } finally {
            // This runs on success as well, after the body has been fully read into a string;
            // HttpsURLConnection extends HttpURLConnection, so both kinds are disconnected.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }

        // Reached only after one of the caught exceptions.
        return null;
    }
}
