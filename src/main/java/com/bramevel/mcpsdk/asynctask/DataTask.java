/*
 * Fetches certificate data. doInBackground treats its first argument as a CertificateRequest and
 * builds a form body from fixed fields plus any extra params. It posts the body to
 * request.getUrl() and fills a CertificateResult from the JSON responseObject. The payload is
 * parsed only when responseCode is "00". When the network call fails, or responseObject is
 * missing, the result is returned with no code, description or payload set.
 */
package com.bramevel.mcpsdk.asynctask;

import android.text.TextUtils;

import com.bramevel.mcpsdk.utils.Methods;

import app.callback.ResultCallback;
import app.cert.model.CertificateData;
import app.cert.request.CertificateRequest;
import app.request.BaseRequest;
import app.sdk.core.response.ApiResult;
import app.sdk.core.result.certificate.CertificateResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTask<T extends ApiResult<CertificateData>> extends BaseAsyncTask<CertificateResult> {


    public DataTask(ResultCallback taskCallback) {
        super(taskCallback);
    }


    /**
     * Returns null for a null object; otherwise it wraps whatever Methods.getStringOrEmpty yields
     * for key "data".
     */
    private CertificateData parseData(JSONObject o) {

        if (o!=null) {
            CertificateData certificate = new CertificateData();
            certificate.setPayload(Methods.getStringOrEmpty(o, "data"));
            return certificate;
        }
        return null;
    }

    private String buildParams(CertificateRequest request) {
        // Six fixed pairs are joined with "&" in this order, each encoded by
        // Methods.encodeQueryParam with the form name shown paired to the request getter beside
        // it.
        String requestParams = Methods.encodeQueryParam("IMEI", request.getSessionId())
                + "&" +
                Methods.encodeQueryParam("mobileOSVersion", request.getUserId()) +
                "&" + Methods.encodeQueryParam("request_locale", request.getToken()) +
                "&" + Methods.encodeQueryParam("mobileApplicationId", request.getLocale()) +
                "&" + Methods.encodeQueryParam("sDKRequestObject.clientKey", request.getMerchant()) +
                "&" + Methods.encodeQueryParam("sDKRequestObject.versionNo", request.getReferenceId());

        final StringBuilder sb = new StringBuilder();
        sb.append(requestParams);


        // Extras follow the map's iteration order.
        if (request.getParams() != null){
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                // An entry is sent only when both key and value are non-empty; for example, a key
                // with an empty value is dropped.
                if (!TextUtils.isEmpty(entry.getKey()) &&!TextUtils.isEmpty(entry.getValue()) )
                    sb.append("&").append(Methods.encodeQueryParam(entry.getKey(), entry.getValue()));
            }
        }

        return sb.toString();
    }
    @Override
    protected CertificateResult doInBackground(BaseRequest... strings) {
        // Only the first argument is used; passing anything other than a CertificateRequest throws
        // ClassCastException.
        CertificateRequest request = (CertificateRequest) strings[0];
        String params = buildParams(request);
        String result = postRequest(request.getUrl(), params);
        CertificateResult certificateResult = new CertificateResult();
        if (result != null)
            try {
                // Expects
                // {"responseObject":{"responseCode","responseDescription","responsePayload"}}. A
                // missing responseObject, code or description lands in the outer catch.
                JSONObject o = new JSONObject(result).getJSONObject("responseObject");
                certificateResult.setResponseCode(o.getString("responseCode"));
                certificateResult.setResponseDescription(o.getString("responseDescription"));
                // With code "00" the payload is parsed; with any other code only the code and
                // description are kept.
                if (isSuccessCode(certificateResult.getResponseCode())) {
                    try {
                        // The inner catch keeps the code and description already set when
                        // responsePayload is missing.
                        certificateResult.setPayload(parseData(o.getJSONObject("responsePayload")));
                    } catch (JSONException e) {
                        Methods.logException("Error", e);
                    }
                }
            } catch (JSONException e) {
                Methods.logException("Error", e);
            }
        return certificateResult;
    }
}
