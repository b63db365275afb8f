package app.callback;

import java.util.Map;

public interface ProcessListener {
    void onFailure(String code, String message);

    void onSuccess(Map<String, String> data);

    void onRetry();

    void onCancel();

    void onClose();

    /**
     * The only hook here that returns a value to the caller.
     */
    boolean onLoadingStarted();
}
