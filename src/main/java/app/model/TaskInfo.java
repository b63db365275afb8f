package app.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable, so the requestParameters map must hold a serializable implementation.
 */
public class TaskInfo implements Serializable {
    /**
     * The pin fields have getters but no setters here. They stay null when the object is built
     * through these setters.
     */
    private String cancelRedirect;
    private String cancelRedirectPin;
    private String failureRedirect;
    private String failureRedirectPin;
    private String html;
    private String pageTitle;
    /**
     * The map is stored and returned as the same reference, not copied.
     */
    private Map<String, String> requestParameters;
    private String successRedirect;
    private String successRedirectPin;
    private String url;
    private String urlPin;
    private String urlTarget;

    public String getCancelRedirect() {
        return this.cancelRedirect;
    }

    public void setCancelRedirect(String cancelRedirect) {
        this.cancelRedirect = cancelRedirect;
    }

    public void setRequestParameters(Map<String, String> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public String getCancelRedirectPin() {
        return this.cancelRedirectPin;
    }

    public void setFailureRedirect(String failureRedirect) {
        this.failureRedirect = failureRedirect;
    }

    public String getFailureRedirect() {
        return this.failureRedirect;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getFailureRedirectPin() {
        return this.failureRedirectPin;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getHtml() {
        return this.html;
    }

    public void setSuccessRedirect(String successRedirect) {
        this.successRedirect = successRedirect;
    }

    public String getPageTitle() {
        return this.pageTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getRequestParameters() {
        return this.requestParameters;
    }

    public void setUrlTarget(String urlTarget) {
        this.urlTarget = urlTarget;
    }

    public String getSuccessRedirect() {
        return this.successRedirect;
    }

    public String getSuccessRedirectPin() {
        return this.successRedirectPin;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUrlPin() {
        return this.urlPin;
    }

    public String getUrlTarget() {
        return this.urlTarget;
    }

    /**
     * Prints every field, including the full html and the request parameters, so the output can be
     * long.
     */
    @Override
    public String toString() {
        return "TaskInfo{cancelRedirect='" + this.cancelRedirect + "', cancelRedirectPin='" + this.cancelRedirectPin + "', failureRedirect='" + this.failureRedirect + "', failureRedirectPin='" + this.failureRedirectPin + "', html='" + this.html + "', pageTitle='" + this.pageTitle + "', requestParameters=" + this.requestParameters + ", successRedirect='" + this.successRedirect + "', successRedirectPin='" + this.successRedirectPin + "', url='" + this.url + "', urlPin='" + this.urlPin + "', urlTarget='" + this.urlTarget + "'}";
    }
}
