package app.callback;

/**
 * Paired start and finish hooks around a loading phase.
 */
public interface LoadingListener {

    void onLoadingFinished();

    void onLoadingStarted();
}
