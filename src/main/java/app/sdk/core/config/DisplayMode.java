package app.sdk.core.config;

/** How the web view activity shows: as a dialog, or full screen. */
public enum DisplayMode {
    DIALOG,
    FULL_SCREEN
}
