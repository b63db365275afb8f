package app.sdk.core.response;

/** Answer of the redirect-environment request; the payload is the redirect environment url. */
public class ServerResponse2 extends ApiResult<String> {
}
