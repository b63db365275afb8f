package app.callback;

/**
 * Receives one response of the type chosen by the implementer.
 */
public interface ResultCallback <ResponseType> {
    void onResult(ResponseType response);
}
