package app.request;

/**
 * Request carrying an authorization code on top of the shared base fields.
 */
public class AuthRequest extends BaseRequest {
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
