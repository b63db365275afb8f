package app.sdk.core.provision.listener;

/** Result of a wallet operation (push, delete, wallet creation): the token on success. */
public interface ErrorListener {
    void onSuccess(String token);

    void onError(String errorCode, String errorMessage);
}
