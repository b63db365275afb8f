/*
 * Posts an AuthRequest's fields to the URL returned by request.getAuthCode(). From a "00" response
 * it takes the sdkRedirectEnvironment string as the payload of a ServerResponse2. The envelope is
 * parsed the same way as in the other tasks, and a failed call yields an empty response.
 */
package com.bramevel.mcpsdk.asynctask;

import com.bramevel.mcpsdk.utils.Methods;

import app.callback.ResultCallback;
import app.request.AuthRequest;
import app.request.BaseRequest;
import app.sdk.core.response.ApiResult;
import app.sdk.core.response.ServerResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To get a redirection environment
 */

public class RedirectEnvTask<T extends ApiResult<String>> extends BaseAsyncTask<ServerResponse2> {


    public RedirectEnvTask(ResultCallback callback) {
        super(callback);
    }

    /**
     * Eight fixed pairs joined with "&"; no extra parameters are appended.
     */
    private String buildParams(AuthRequest request) {
        return  Methods.encodeQueryParam("IMEI", request.getSessionId()) + "&" +
                Methods.encodeQueryParam("mobileOSVersion", request.getUserId()) +
                "&" + Methods.encodeQueryParam("request_locale", request.getToken()) +
                "&" + Methods.encodeQueryParam("mobileApplicationId", request.getLocale()) +
                "&" + Methods.encodeQueryParam("mobileApplicationVersion", request.getDeviceId()) +
                "&" + Methods.encodeQueryParam("sdKVersion", request.getSignature()) +
                "&" + Methods.encodeQueryParam("sDKRequestObject.clientKey", request.getMerchant()) +
                "&" + Methods.encodeQueryParam("sDKRequestObject.versionNo", request.getReferenceId());
    }
    /**
     * Returns null for a null object. It also returns null when the key is missing, because the
     * JSONException is logged and swallowed.
     */
    private String parseRedirectEnvironment(JSONObject object){
        if (object!=null) {
            try {
                String r = getStringOrNull(object, "sdkRedirectEnvironment");
                // When Java assertions are enabled, a value that maps to null raises
                // AssertionError here; when they are off, null is returned.
                assert r != null;
                return r;
            } catch (JSONException e) {
                Methods.logException("Error", e);
            }
        }
        return null;
    }

    private String getStringOrNull(JSONObject object,String key) throws JSONException{
        // getString throws on a missing key, and any text equal to "null" ignoring case becomes
        // null. For example, a JSON null reads as "null" and yields null.
        return object.getString(key)!=null && !object.getString(key).equalsIgnoreCase("null")?object.getString(key):null;
    }



    @Override
    protected ServerResponse2 doInBackground(BaseRequest... strings) {
        AuthRequest request = (AuthRequest) strings[0];
        // The form body goes to the URL held in getAuthCode.
        String result = postRequest(request.getAuthCode(), buildParams(request));
        ServerResponse2 response = new ServerResponse2();
        if (result != null)
            try {
                JSONObject o = new JSONObject(result).getJSONObject("responseObject");
                response.setResponseCode(o.getString("responseCode"));
                response.setResponseDescription(o.getString("responseDescription"));
                // The redirect environment is read only for code "00".
                if (isSuccessCode(response.getResponseCode())) {
                    try {
                        response.setPayload(parseRedirectEnvironment(o.getJSONObject("responsePayload")));
                    } catch (JSONException e) {
                        Methods.logException("Error", e);
                    }
                }
            } catch (JSONException e) {
                Methods.logException("Error", e);
            }
        return response;
    }
}
