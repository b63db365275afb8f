package app.request;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Request carrying a page name, payload and callback URL for the session task.
 */
public class ServiceRequest extends BaseRequest {

    private String pageName;
    private String sessionKey;
    private String action;
    private String userKey;
    private String endpoint;
    private String body;
    private String merchantKey;
    private ConcurrentHashMap<String, String> headers;
    private String payload;
    private String callbackUrl;

    public ConcurrentHashMap<String, String> getHeaders() {
        return headers;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * The session id, user id and token come from this class's own fields, not from the fields the
     * BaseRequest setters fill.
     */
    @Override
    public String getSessionId() {
        return sessionKey;
    }

    @Override
    public String getUserId() {
        return userKey;
    }

    @Override
    public void setUserId(String userId) {
        this.userKey = userId;
    }

    @Override
    public String getToken() {
        return merchantKey;
    }

    public void setHeaders(ConcurrentHashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Accepts an action but stores nothing, so getAction() is unaffected.
     */
    public void setReserved(String action) {
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getAction() {
        return action;
    }

    /**
     * Ignores the value, so getLocale() keeps returning the base field as it was.
     */
    @Override
    public void setLocale(String local) {

    }
}
