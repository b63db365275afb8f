/*
 * Certificate fetch request: adds the endpoint URL and the form parameter map to the fields of
 * BaseRequest.
 */
package app.cert.request;

import app.request.BaseRequest;

import java.util.Map;

public class CertificateRequest extends BaseRequest {
    private String url;
    private Map<String, String> params;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }
}
