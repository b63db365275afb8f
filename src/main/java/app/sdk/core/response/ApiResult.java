package app.sdk.core.response;

/**
 * Result of an SDK server request: the envelope's responseCode and responseDescription, and the
 * payload parsed from responsePayload. "00" is success.
 */
public class ApiResult<T> {
    private String responseCode;
    private String responseDescription;
    private T payload;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
