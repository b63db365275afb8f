package app.verify;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Base64;

import com.bramevel.mcpsdk.asynctask.BaseAsyncTask;
import com.bramevel.mcpsdk.asynctask.SessionTask;
import com.bramevel.mcpsdk.utils.HttpMethod;
import com.bramevel.mcpsdk.utils.Methods;

import app.sdk.core.HttpRequests;
import app.callback.ResultCallback;
import app.model.PaymentParams;
import app.request.ServiceRequest;
import wallet.push.callback.ProvisionListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a one-time code on a chosen channel, then submits the code the user enters.
 */
public class OtpSender {
    private final transient String referenceNo;
    private final transient String requestId;
    private final transient String callbackUrl;
    private final transient String cardToken;
    private final transient ProvisionListener view;
    private final transient ResultCallback listener;
    private final transient String urlPath;
    private final transient ChannelOption option;
    private final transient String pageName;
    private transient String channel;
    private final transient String externalId;
    private final transient CountDownTimer timer;

    /**
     * Reads credential 0, so details and credentials must be non-null and non-empty, or
     * construction throws.
     */
    public OtpSender(final PaymentParams paymentParams, final String page,
                     final String path, CountDownTimer timer, ResultCallback listener,
                     ProvisionListener view) {
        this.view = view;
        externalId = paymentParams.getCurrency();
        referenceNo = paymentParams.getDetails().getReference();
        requestId = paymentParams.getDetails().getTokenRef();
        cardToken = paymentParams.getDetails().getCredentials().get(0).getValue();
        // The details' merchant id is taken as a channel option code.
        option = parseChannel(paymentParams.getDetails().getMerchantId());
        this.listener = listener;
        this.pageName = page;
        this.urlPath = path;
        this.callbackUrl = paymentParams.getDescription();
        this.timer = timer;
    }

    /**
     * A null code throws NullPointerException from the string switch. Unknown codes fall back to
     * Global.
     */
    private ChannelOption parseChannel(String channel) {
        switch (channel) {
            case "E": return ChannelOption.Email;
            case "S": return ChannelOption.Sms;
            case "G": return ChannelOption.Global;
            case "O": return ChannelOption.Option;
            default: return ChannelOption.Global;
        }
    }

    /**
     * The channel is remembered so that startVerification can decide where the code goes.
     */
    public void requestVerificationCode(String selectedChannel) {
        ConcurrentHashMap<String, String> vals = new ConcurrentHashMap<>();
        channel = selectedChannel;
        vals.put("prefferedChannelOpt", selectedChannel);
        if (this.externalId != null) {
            vals.put("externalId", this.externalId);
        }
        SendTask task = new SendTask(view);
        // Runs on a background task. startVerification follows only when the response code is 00.
        task.execute(Methods.buildRequestParams(
                "generatePublicVerificationCodeForSDK.action", null, vals));
    }

    /**
     * Does nothing without a view. Otherwise it restarts the timer before handing control to the
     * view.
     */
    public void startVerification() {
        if (view != null) {
            timer.start();
            view.onDone();
            // The lambda runs each time the view supplies a code, and each code sends one session
            // request.
            view.onProvisionData(code -> {
                ConcurrentHashMap<String, String> vals = new ConcurrentHashMap<>();
                // SMS codes go after the comma, all others before it
                if (Methods.isNullOrEmpty(channel)) {
                    // With no channel chosen, the configured option decides the code's position.
                    if (ChannelOption.Sms.getCode().equals(option.getCode())) {
                        vals.put("chAuthenticationBean.mblVerificationCode", "," + code);
                    } else {
                        vals.put("chAuthenticationBean.mblVerificationCode", code + ",");
                    }
                } else {
                    // A chosen channel overrides the configured option.
                    if (ChannelType.SMS.getValue().equals(channel)) {
                            vals.put("chAuthenticationBean.mblVerificationCode", "," + code);
                    } else {
                        vals.put("chAuthenticationBean.mblVerificationCode", code + ",");
                    }
                }
                // externalId is left out when it is null or empty, rather than sent blank.
                if (!Methods.isNullOrEmpty(externalId)) {
                    vals.put("externalId", externalId);
                }

                final ServiceRequest request = new ServiceRequest();
                request.setPayload(Methods.buildQueryString(urlPath, vals));
                request.setPageName(pageName);
                request.setCallbackUrl(callbackUrl);
               new SessionTask<>(listener, view).execute(request);
            }, referenceNo, requestId, cardToken, option);
        }
    }

    private class SendTask extends AsyncTask<ServiceRequest, String, String> {

        private SendTask(ProvisionListener listener) {
            this.view = listener;
        }

        transient ProvisionListener view;


        @Override
        protected String doInBackground(ServiceRequest... params) {
            ServiceRequest request = params[0];

            // Pins are held Base64-encoded. new String decodes the bytes with the platform default
            // charset.
            Set<String> pinSetString = new HashSet<>();
            for (String pin : BaseAsyncTask.getSSLPins()) {
                pinSetString.add(new String(Base64.decode(pin, Base64.DEFAULT)));
            }

            return HttpRequests.sendRequest(request.getPageName(),
                    HttpRequests.buildQueryString(request),
                    pinSetString,
                    null, HttpMethod.POST.getMethod());
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null response and a JSON parse failure both report GE to the view.
            if (response != null) {
                try {
                    JSONObject result =
                            new JSONObject(response).getJSONObject("responseObject");
                    String resCode = result.getString("responseCode");
                    String desc = result.getString("responseDescription");
                    // Only 00 counts as success. Any other code goes to onFailure with its
                    // description.
                    if (resCode.equals("00")) {
                       startVerification();
                    } else {
                        view.onFailure(resCode, desc);
                    }
                } catch (JSONException e) {
                    view.onFailure("GE", "Some Error Occurred");
                    Methods.logException(e.getMessage(), e);
                }
            } else {
                view.onFailure("GE", "Some Error Occurred");
            }
        }
    }
}
