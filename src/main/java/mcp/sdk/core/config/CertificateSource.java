package mcp.sdk.core.config;

import java.io.Serializable;

import app.sdk.core.config.DisplayMode;
import app.sdk.core.config.LoadingMode;

/**
 * How the SDK's web view screen looks and loads, and the language of its requests. Passed to the
 * web view activity as the "uiConfig" extra. Colours are "#RRGGBB" texts or colour resources.
 */
public class CertificateSource implements Serializable {
    private Language locale = Language.en;
    private LoadingMode loadMode = LoadingMode.LOAD_ON_SCREEN;
    private DisplayMode displayMode = DisplayMode.FULL_SCREEN;
    private String title;
    private String backText;
    private String backIconName;
    private String closeIconName;
    private String progressColor;
    private String backgroundColor;
    private int backgroundColorRes = android.R.color.white;
    private int textColor = android.R.color.black;
    private boolean actionBarHidden;
    private boolean backHidden;
    private boolean backNavigationDisabled;

    public Language getLocale() { return locale; }
    public void setLocale(Language locale) { this.locale = locale; }
    public LoadingMode getLoadMode() { return loadMode; }
    public void setLoadMode(LoadingMode loadMode) { this.loadMode = loadMode; }
    public DisplayMode getDisplayMode() { return displayMode; }
    public void setDisplayMode(DisplayMode displayMode) { this.displayMode = displayMode; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBackText() { return backText; }
    public void setBackText(String backText) { this.backText = backText; }
    /** Name of a drawable resource for the back button; none shows the back text. */
    public String getBackIconName() { return backIconName; }
    public void setBackIconName(String backIconName) { this.backIconName = backIconName; }
    /** Name of a drawable resource for the close button of the dialog mode. */
    public String getCloseIconName() { return closeIconName; }
    public void setCloseIconName(String closeIconName) { this.closeIconName = closeIconName; }
    public String getProgressColor() { return progressColor; }
    public void setProgressColor(String progressColor) { this.progressColor = progressColor; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    /** Colour resource of the action bar. */
    public int getBackgroundColorRes() { return backgroundColorRes; }
    public void setBackgroundColorRes(int backgroundColorRes) { this.backgroundColorRes = backgroundColorRes; }
    /** Colour resource of the title and back texts. */
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public boolean isActionBarHidden() { return actionBarHidden; }
    public void setActionBarHidden(boolean actionBarHidden) { this.actionBarHidden = actionBarHidden; }
    public boolean isBackHidden() { return backHidden; }
    public void setBackHidden(boolean backHidden) { this.backHidden = backHidden; }
    /** When true, back never moves back in the web view's history. */
    public boolean isBackNavigationDisabled() { return backNavigationDisabled; }
    public void setBackNavigationDisabled(boolean backNavigationDisabled) { this.backNavigationDisabled = backNavigationDisabled; }
}
