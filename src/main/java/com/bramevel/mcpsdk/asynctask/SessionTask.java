/*
 * Sends a ServiceRequest through HttpRequests.sendRequest as a POST, using the task's pin set, and
 * reads the reply into a VerificationResponse. It is always constructed with a ProvisionListener,
 * so onPostExecute can hand a PaymentParams payload to VerificationController instead of the
 * callback.
 */
package com.bramevel.mcpsdk.asynctask;

import com.bramevel.mcpsdk.utils.HttpMethod;
import com.bramevel.mcpsdk.utils.Methods;

import app.sdk.core.HttpRequests;
import app.callback.ResultCallback;
import app.model.VerificationResponse;
import app.request.BaseRequest;
import app.request.ServiceRequest;
import app.sdk.core.response.ApiResult;
import wallet.push.callback.ProvisionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTask<T extends ApiResult<T>> extends BaseAsyncTask<VerificationResponse> {


    public SessionTask(ResultCallback listener, ProvisionListener requestContext) {
        super(listener,requestContext);
    }

    @Override
    protected VerificationResponse doInBackground(BaseRequest... strings) {
        ServiceRequest request = (ServiceRequest) strings[0];
        final String result;

        // With no payload, the body is a query string built from the request; otherwise the
        // payload is sent as it is.
        if (Methods.isNullOrEmpty(request.getPayload()))
            result = HttpRequests.sendRequest(request.getPageName(), HttpRequests.buildQueryString(request),
                    getSslPins(), request.getCallbackUrl(), HttpMethod.POST.getMethod());
        else
            result = HttpRequests.sendRequest(request.getPageName(), request.getPayload(),
                    getSslPins(), request.getCallbackUrl(), HttpMethod.POST.getMethod());
        VerificationResponse session = new VerificationResponse();
        if (result != null)
            try {
                // A missing responseObject, code or description leaves the response empty, because
                // the outer catch logs and returns it.
                JSONObject o = new JSONObject(result).getJSONObject("responseObject");
                session.setResponseCode(o.getString("responseCode"));
                session.setResponseDescription(o.getString("responseDescription"));
                try {
                    // "00" stores the raw responsePayload JSONObject, and "ADAUH" stores
                    // HttpRequests.parseAuthRequest of that payload and the request. Any other
                    // code leaves the payload unset. getString never returns null, so the equals
                    // call receives a String.
                    if (isSuccessCode(session.getResponseCode()))
                        session.setPayload(o.getJSONObject("responsePayload"));
                    else if (session.getResponseCode().equals("ADAUH"))
                        session.setPayload(HttpRequests.parseAuthRequest(o.getJSONObject("responsePayload"), request));
                } catch (JSONException e) {
                    Methods.logException("Error", e);
                }
            } catch (JSONException e) {
                Methods.logException("Error", e);
            }
        return session;
    }



}
