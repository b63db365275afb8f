package app.sdk.core.config;

/** When the web view activity loads its task: on its own screen, or before it is started. */
public enum LoadingMode {
    LOAD_ON_SCREEN,
    LOAD_BEFORE_SCREEN
}
