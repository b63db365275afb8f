/*
 * Runs HTTP calls off the main thread and returns their results to a callback. Each subclass
 * builds a form body in doInBackground, sends it through postRequest or its own helper using
 * getSslPins, and reads a JSON envelope into its ResponseType. Each constructor Base64-decodes the
 * pin strings from the native getSSLPins into a set, and every HTTPS connection is pinned against
 * it. On the main thread, onPostExecute first stops any VerificationController timer. It then
 * either passes a PaymentParams payload to VerificationController.begin, when a ProvisionListener
 * was supplied, or hands the result to the callback.
 */
package com.bramevel.mcpsdk.asynctask;

import android.os.AsyncTask;
import android.util.Base64;

import com.bramevel.mcpsdk.utils.Methods;
import com.bramevel.mcpsdk.utils.SslPinning;

import app.sdk.core.SslConfigManager;
import app.callback.ResultCallback;
import app.model.PaymentParams;
import app.request.BaseRequest;
import app.sdk.core.response.ApiResult;
import app.session.SessionManager;
import app.verify.VerificationController;
import wallet.push.callback.ProvisionListener;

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
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * ResponseType must be an ApiResult at runtime, because onPostExecute casts the result to
 * ApiResult.
 */
public abstract class BaseAsyncTask<ResponseType> extends AsyncTask<BaseRequest, Integer, ResponseType> {

    /**
     * Receives the finished result; it may be null, and onPostExecute then only logs.
     */
    private final transient ResultCallback listener;
    /**
     * Built once per task instance by the constructor; postRequest reads it, and subclasses reach
     * it through getSslPins.
     */
    private final transient Set<String> sslPins;
    /**
     * Set only by the two-argument constructor; while null, onPostExecute always delivers through
     * the listener.
     */
    private transient ProvisionListener requestContext;

    protected BaseAsyncTask(ResultCallback listener) {
        this.listener = listener;
        Set<String> uncompressedSslSet = new HashSet<String>();
        // Each pin is Base64-decoded and turned into a String with the platform default charset;
        // identical pins collapse into one set entry.
        for(String cert:getSSLPins()){
            uncompressedSslSet.add(new String(Base64.decode(cert, Base64.DEFAULT)));
        }
        sslPins = uncompressedSslSet;
    }

    /**
     * Reads the whole body line by line and joins the lines with no separator, so line breaks are
     * dropped. On IOException it logs and returns whatever was read, which may be empty. The
     * try-with-resources closes the stream.
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            Methods.logException("Exception: ",e);
        }
        return sb.toString();
    }

    /**
     * Returns null when opening, pinning, writing or getInputStream throws. That includes an HTTP
     * error status, because getInputStream then throws IOException.
     */
    protected String postRequest(String servlet, String params) {
        String result = null;
        URLConnection connection = null;
        try {
            // Create a URL object holding our url

            URL myUrl = new URL(servlet);


            // Create a connection
            connection = myUrl.openConnection();

            // HttpsURLConnection extends HttpURLConnection, so both branches set POST; other
            // connection types keep their default method.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setRequestMethod("POST");
            } else if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("POST");
            }
            if (connection instanceof HttpsURLConnection) {
                // Only HTTPS connections are pinned; applyPinning is what can throw the key-store
                // and key-management exceptions caught below.
                SslPinning.applyPinning(sslPins, (HttpsURLConnection) connection);
            }
            // Set methods and other parameters.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("sdkRedirectEnvironment", SessionManager.getInstance().getRedirectUrl());
            // sdkAppId carries Methods.getFirstToken of the server URL configured in
            // SslConfigManager.
            connection.setRequestProperty("sdkAppId", Methods.getFirstToken(SslConfigManager.getInstance().getServerUrl()));
            // Must be set before getOutputStream; HttpURLConnection refuses to hand out an output
            // stream otherwise.
            connection.setDoOutput(true);

            // Send request
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
            // The body has to be fully written and the writer closed before the response is read.
            writer.write(params);
            writer.flush();
            writer.close();
            // Only the URL is logged, never the form parameters.
            Methods.logError(BaseAsyncTask.class.getSimpleName() + " request:", myUrl.toString());

            connection.connect();
            if (connection instanceof HttpsURLConnection) {
            }
            // Get Response
            result = readStream(connection.getInputStream());
        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            Methods.logException("Error", e);
        } finally {
            // Runs on success and failure alike, so the connection is released even when result
            // stays null.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return result;
    }

    /**
     * Supplies the Base64-encoded pins; both constructors call it.
     */
    public static native String[] getSSLPins();

    protected Set<String> getSslPins() {
        return sslPins;
    }

    /**
     * Only the exact string "00" counts as success; null or "0" give false.
     */
    protected boolean isSuccessCode(String code) {
        return "00".equals(code);
    }

    @Override
    protected void onPostExecute(ResponseType result) {
        super.onPostExecute(result);
        // Throws ClassCastException if a subclass's ResponseType is not an ApiResult.
        ApiResult apiResult = (ApiResult) result;
        // cleanup as soon as we receive response
        if (VerificationController.getInstance().timer != null) {
            // Stops the pending timer and clears sender and timer before either delivery path, so
            // the timer cannot fire after a response has arrived.
            VerificationController.getInstance().timer.cancel();
            VerificationController.getInstance().sender = null;
            VerificationController.getInstance().timer = null;
            System.gc();
        }

        // A PaymentParams payload with a ProvisionListener present goes to
        // VerificationController.begin, which receives the listener itself. In that case the
        // callback is not invoked here.
        if(requestContext!=null && apiResult.getPayload() instanceof PaymentParams){
            PaymentParams params = (PaymentParams) apiResult.getPayload();

            VerificationController.getInstance().begin(params,params.getAmount(),params.getOrderId(),listener,requestContext);
            return;
        }
        if(listener!=null)
            listener.onResult(result);
        else
            Methods.logError(BaseAsyncTask.class.getSimpleName(), "AsyncTask Callback is null");


    }

    /**
     * Used by SessionTask; it decodes the pins the same way as the one-argument constructor.
     */
    protected BaseAsyncTask(ResultCallback listener, ProvisionListener requestContext) {
        this.listener = listener;
        this.requestContext = requestContext;
        Set<String> uncompressedSslSet = new HashSet<String>();
        for(String cert:getSSLPins()){
            uncompressedSslSet.add(new String(Base64.decode(cert, Base64.DEFAULT)));
        }
        sslPins = uncompressedSslSet;
    }
}
