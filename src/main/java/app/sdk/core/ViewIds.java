/*
 * Gives SDK code the view ids of its two screen layouts as constants taken from the app's R.id.
 * Only these ids are held, and the class has no instances.
 */
package app.sdk.core;

import com.i2c.mcpcc.myClinCard.R;

/** Views of the SDK's screens (layouts sdk_activity_webview and sdk_center_title_toolbar). */
public final class ViewIds {
    public static final int webView = R.id.webView;
    public static final int webViewContainer = R.id.webViewContainer;
    public static final int progressBar = R.id.progressBar;
    public static final int mainContainer = R.id.mainContainer;
    public static final int toolbar = R.id.toolbar;
    public static final int actionBarBackground = R.id.actionBarBackground;
    public static final int lytBackButton = R.id.lytBackButton;
    public static final int btnBackImg = R.id.btnBackImg;
    public static final int txtBack = R.id.txtBack;
    public static final int closeActivity = R.id.closeActivity;
    public static final int txtTitle = R.id.txtTitle;

    /**
     * The private constructor keeps this class a holder of constants only.
     */
    private ViewIds() {
    }
}
