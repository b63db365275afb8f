/*
 * Maps the layout resources of the SDK screens from the app's R class to short constant names.
 */
package app.sdk.core;

import com.i2c.mcpcc.myClinCard.R;

/** Layouts of the SDK's screens. */
public final class LayoutIds {
    public static final int activity_webview = R.layout.sdk_activity_webview;
    public static final int center_title_toolbar = R.layout.sdk_center_title_toolbar;

    private LayoutIds() {
    }
}
