package app.sdk.core.provision.listener;

/** Called when the device wallet has changed (created, or a token added or removed). */
public interface CreateListener {
    void onSuccess();
}
