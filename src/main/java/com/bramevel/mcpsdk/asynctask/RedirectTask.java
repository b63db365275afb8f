/*
 * Posts a ParamRequest to the URL returned by request.getFileName(). The body carries fixed
 * fields, a task id and the request's extra params under a prefix. A "00" response payload becomes
 * a TaskInfo holding redirect URLs, HTML, page title, URL target and an optional map of request
 * parameters. The TaskInfo is wrapped in a TaskResult, using the same envelope handling as the
 * other tasks.
 */
package com.bramevel.mcpsdk.asynctask;

import android.text.TextUtils;

import com.bramevel.mcpsdk.utils.Methods;

import app.callback.ResultCallback;
import app.model.TaskInfo;
import app.request.BaseRequest;
import app.request.ParamRequest;
import app.sdk.core.response.ApiResult;
import app.sdk.core.response.TaskResult;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectTask<T extends ApiResult<TaskInfo>> extends BaseAsyncTask<TaskResult> {


    public RedirectTask(ResultCallback callback) {
        super(callback);
    }

    /**
     * The seven string keys are all required: if any is missing, getStringOrNull throws and the
     * whole TaskInfo is discarded, returning null. requestParameters alone is optional.
     */
    private TaskInfo parseRequest(JSONObject object) {
        if (object !=null) {
            try {
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.setCancelRedirect(getStringOrNull(object, "cancelRedirect"));
                taskInfo.setFailureRedirect(getStringOrNull(object, "failureRedirect"));
                taskInfo.setHtml(getStringOrNull(object, "html"));
                taskInfo.setPageTitle(getStringOrNull(object, "pageTitle"));
                taskInfo.setSuccessRedirect(getStringOrNull(object, "successRedirect"));
                taskInfo.setUrl(getStringOrNull(object, "url"));
                taskInfo.setUrlTarget(getStringOrNull(object, "urlTarget"));
                if (object.has("requestParameters")) {
                    JSONObject parameters = object.getJSONObject("requestParameters");
                    Map<String, String> parametersMap = new ConcurrentHashMap<>();
                    for (Iterator<String> iter = parameters.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        // getString turns numbers and JSON null into text, so every map value is a
                        // non-null String; for example, 10 is stored as "10".
                        String value = parameters.getString(key);
                        parametersMap.put(key, value);
                    }
                    taskInfo.setRequestParameters(parametersMap);
                }
                return taskInfo;
            } catch (JSONException e) {
                Methods.logException("Error", e);
            }
        }
        return null;
    }

    private String buildParams(ParamRequest request) {
        StringBuilder sb = new StringBuilder();
        // Nine fixed pairs, including sDKRequestObject.taskId from getPath, form the start of the
        // body.
        sb.append(Methods.encodeQueryParam("IMEI", request.getSessionId())).append("&")
                .append(Methods.encodeQueryParam("mobileOSVersion", request.getUserId()))
                .append("&").append(Methods.encodeQueryParam("request_locale", request.getToken()))
                .append("&").append(Methods.encodeQueryParam("mobileApplicationId", request.getLocale()))
                .append("&").append(Methods.encodeQueryParam("mobileApplicationVersion", request.getDeviceId()))
                .append("&").append(Methods.encodeQueryParam("sdKVersion", request.getSignature()))
                .append("&").append(Methods.encodeQueryParam("sDKRequestObject.clientKey", request.getMerchant()))
                .append("&").append(Methods.encodeQueryParam("sDKRequestObject.taskId", request.getPath()))
                .append("&").append(Methods.encodeQueryParam("sDKRequestObject.versionNo", request.getReferenceId()));

        if (request.getParams() != null)
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                // Entries with an empty key or value are skipped. Each kept entry gets the literal
                // prefix outside the encoding, so key "amount" becomes
                // "sDKRequestObject.requestParams." followed by encodeQueryParam("amount", value).
                if (!TextUtils.isEmpty(entry.getKey()) &&!TextUtils.isEmpty(entry.getValue()) )
                    sb.append("&").append("sDKRequestObject.requestParams.")
                            .append(Methods.encodeQueryParam(entry.getKey(), entry.getValue()));
            }
        return sb.toString();
    }

    private String getStringOrNull(JSONObject object,String key) throws JSONException{
        // A missing key throws JSONException; text equal to "null" in any case maps to null.
        return object.getString(key)!=null && !object.getString(key).equalsIgnoreCase("null")?object.getString(key):null;
    }



    @Override
    protected TaskResult doInBackground(BaseRequest... strings) {
        ParamRequest request = (ParamRequest) strings[0];
        // The target URL is taken from getFileName.
        String result = postRequest(request.getFileName(), buildParams(request));
        TaskResult task = new TaskResult();
        if (result != null)
            try {
                JSONObject o = new JSONObject(result).getJSONObject("responseObject");
                task.setResponseCode(o.getString("responseCode"));
                task.setResponseDescription(o.getString("responseDescription"));
                // Only code "00" fills the payload; otherwise only the code and description are
                // set.
                if (isSuccessCode(task.getResponseCode())) {
                    try {
                        task.setPayload(parseRequest(o.getJSONObject("responsePayload")));
                    } catch (JSONException e) {
                        Methods.logException("Error", e);
                    }
                }
            } catch (JSONException e) {
                Methods.logException("Error", e);
            }
        return task;
    }
}
