/*
 * Hosts a web view that shows one task's page, using a TaskInfo passed in the intent or one
 * fetched on screen through Methods.executeTask. initViews reads the intent extras, registers the
 * activity with SslConfigManager and wires the shared ProcessListener into the web view.
 * loadContent then opens the URL in another app, posts encoded request parameters to it, loads
 * inline HTML, or reports a configuration failure and finishes. The LoadingListener methods drive
 * the progress bar unless the listener claims loading itself, and each resume restyles the action
 * bar from the config.
 */
package com.bramevel.mcpsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bramevel.mcpsdk.utils.Methods;
import com.bramevel.mcpsdk.view.SDKWebView;

import app.sdk.core.LayoutIds;
import app.sdk.core.ResourceIds;
import app.sdk.core.SslConfigManager;
import app.sdk.core.StringIds;
import app.sdk.core.ViewIds;
import app.callback.LoadingListener;
import app.callback.ProcessListener;
import app.callback.ResultCallback;
import mcp.sdk.core.config.CertificateSource;
import app.sdk.core.config.DisplayMode;
import app.sdk.core.config.LoadingMode;
import app.model.TaskInfo;
import app.sdk.core.response.ResponseType;

import java.util.HashMap;
import java.util.Map;

public class MCPSDKWebViewActivity extends MCPSDKBaseActivity implements LoadingListener {

    protected transient SDKWebView webView;
    protected transient LinearLayout webViewContainer;
    private transient ProgressBar progressBar;
    private transient RelativeLayout mainContainer;
    private transient TaskInfo payload;
    /**
     * True only while this activity shows its own progress bar; it keeps the bar from being shown
     * twice and makes onLoadingFinished act only after a matching show.
     */
    private transient boolean loadingShown = Boolean.FALSE;
    /**
     * Shared listener from SslConfigManager; it may be null, so each use is guarded.
     */
    private transient ProcessListener callback;

    /**
     * These three come from the intent extras and feed the on-screen fetch; uiConfig also drives
     * all action bar and colour styling.
     */
    private transient CertificateSource uiConfig;
    private transient String taskId;
    private transient Map<String, String> params;

    public MCPSDKWebViewActivity() {
    }

    @Override
    public void onBackPressed() { // Let the activity handle back only when the web view allows it
        // When the web view returns true, the activity closes and the listener gets onClose; when
        // it returns false, this press does nothing more here.
        if(webView.handleBackPress()){
            super.onBackPressed();
            if(callback != null) {
                callback.onClose();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must exist before initViews looks up its views, and initViews must run before
        // the branch below because it fills payload and uiConfig from the intent.
        setContentView(LayoutIds.activity_webview);
        initViews();

        // Fetches the task only when none was passed in and the config asks for LOAD_ON_SCREEN. In
        // every other case, including a null uiConfig, loadContent runs at once and fails with a
        // configuration error if payload is still null.
        if (payload == null && ((uiConfig != null) && (LoadingMode.LOAD_ON_SCREEN == uiConfig.getLoadMode()))) {
            // A listener returning true from onLoadingStarted shows its own loading UI, so the
            // built-in progress bar stays hidden and loadingShown stays false.
            if ((callback == null) || !callback.onLoadingStarted()) {
                progressBar.setVisibility(View.VISIBLE);
                loadingShown = Boolean.TRUE;
            }
            Methods.executeTask(this, taskId, params, uiConfig, new ResultCallback<ResponseType>() {
                @Override
                public void onResult(ResponseType result) {
                    payload = result.getTaskInfo();
                    if (payload != null) {
                        // Added to the request parameters so that buildPayloadQuery posts the
                        // locale enum's name along with the rest.
                        payload.getRequestParameters().put("request_locale", uiConfig.getLocale().name());
                        loadContent();
                    } else {
                        // The activity is unregistered from the manager before the failure is
                        // reported and the screen closes.
                        SslConfigManager.getInstance().setActivity(null);
                        Methods.notifyFailure(MCPSDKWebViewActivity.this, callback, result.getErrorCode(), result.getErrorMessage());
                        finish();
                    }
                }
            });
        } else {
            loadContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the manager's shared state whenever this screen goes away, so a subclass that
        // still needs the listener afterwards must read it before this runs.
        SslConfigManager.getInstance().reset();
    }

    @Override
    public void onLoadingFinished() {
        // Ignored unless this activity showed the bar, so a finish event after the listener took
        // over loading does not call onRetry or touch the bar.
        if (loadingShown) {
            if(callback != null){
                callback.onRetry();
            }
            progressBar.setVisibility(View.GONE);
            loadingShown = Boolean.FALSE;
        }
    }

    @Override
    public void onLoadingStarted() {
        // Same rule as in onCreate, with the flag check added so that repeated start events still
        // leave just one visible bar.
        if ((callback == null) || !callback.onLoadingStarted()) {
            if (!loadingShown) {
                progressBar.setVisibility(View.VISIBLE);
                loadingShown = Boolean.TRUE;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the custom view and all styling are reapplied each time the
        // activity returns to the foreground.
        setupActionBar();
    }

    private void setupActionBar() {
        // Use a Custom Actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getDrawable(ResourceIds.round_corner));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutIds.center_title_toolbar);
            configureActionBar(uiConfig, actionBar);
        }
    }

    /**
     * Chooses the display path from the payload: a non-empty URL wins over HTML, and a payload
     * with neither, or no payload at all, ends the screen with a "Configuration Error" failure.
     */
    private void loadContent() {

        if (payload != null) {
            if (!TextUtils.isEmpty(payload.getUrl())) {
                // An empty target hands the URL to an ACTION_VIEW intent for another app; any
                // other value, null included, loads it in this web view.
                if ("".equalsIgnoreCase(payload.getUrlTarget())) {

                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(payload.getUrl()));

                    startActivity(intent);
                } else {
                    onLoadingStarted();
                    String paramsList = buildPayloadQuery(payload);
                    webView.setPayload(payload);
                    webView.setUIConfig(uiConfig);
                    webView.postData(payload.getUrl(), paramsList);
                }
            } else if (!TextUtils.isEmpty(payload.getHtml())) {
                webView.setPayload(payload);
                webView.loadData(payload.getHtml(), "text/html", "UTF-8");
            } else {
                SslConfigManager.getInstance().setActivity(null);
                Methods.notifyFailure(this, callback, "", "Configuration Error");
                finish();
            }
        } else {
            SslConfigManager.getInstance().setActivity(null);
            Methods.notifyFailure(this, callback, "", "Configuration Error");
            finish();
        }
    }

    /**
     * Color.parseColor rejects some colour strings; such a rejection is logged and the bar keeps
     * its default tint. MULTIPLY blends the colour with the drawable's own pixels.
     */
    private void applyProgressColor() {
        if (!Methods.isNullOrEmpty(uiConfig.getProgressColor())) {
            try {
                int progressColor = Color.parseColor(uiConfig.getProgressColor());
                progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            } catch (IllegalArgumentException ise) {
                Methods.logException("Error", ise);
            }
        }
    }

    private void initViews() {

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Extras are read under fixed keys; the payload may be absent, in which case onCreate
            // decides whether to fetch it.
            payload = (TaskInfo) bundle.getSerializable("respPayload");
            taskId = bundle.getString("taskId");
            params = (HashMap<String, String>) bundle.getSerializable("params");
            uiConfig = (CertificateSource) bundle.getSerializable("uiConfig");
        }
        // Registers this activity with the shared manager before reading its listener, which the
        // web view and this class then share.
        SslConfigManager.getInstance().setActivity(this);
        callback = SslConfigManager.getInstance().getConfig();
        webView = (SDKWebView) findViewById(ViewIds.webView);
        webViewContainer = (LinearLayout) findViewById(ViewIds.webViewContainer);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        mainContainer = (RelativeLayout) findViewById(ViewIds.mainContainer);
        webView.setMcpsdkCallback(callback);
        webView.setPageLoadingCallback(this);
    }

    /**
     * Joins the payload's request parameters into one query string in map iteration order,
     * skipping any entry whose key or value is null or empty. For {a=1, b=, c=3} only a and c are
     * kept, giving the encoded a pair, "&", then the encoded c pair. A null map yields "".
     */
    private String buildPayloadQuery(TaskInfo payload) {
        StringBuilder stringBuilder = new StringBuilder();
        // Starts true and is cleared by the first kept pair, so "&" goes only between pairs and
        // never before the first.
        boolean hasAppended = true;
        Map<String, String> tempParamsList = payload.getRequestParameters();

        if (tempParamsList != null) {
            for (Map.Entry<String, String> map : tempParamsList.entrySet()) {
                String key = map.getKey();
                String value = map.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (hasAppended) {
                        hasAppended = false;
                    } else {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(Methods.encodeQueryParam(key, value));
                }
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Fills the custom action bar view with the title, back control and colours, then sets up
     * either the dialog layout with a close button or the full-screen layout. Both branches edit
     * the title's layout params, which are applied once at the end. With a null uiConfig only the
     * title and the back click listener are set.
     */
    private void configureActionBar(final CertificateSource uiConfig, ActionBar actionBar) {

        View view = actionBar.getCustomView();
        TextView txtTitle = view.findViewById(ViewIds.txtTitle);
        TextView txtBack = view.findViewById(ViewIds.txtBack);
        ImageView btnBack = view.findViewById(ViewIds.btnBackImg);
        RelativeLayout actionBarBackground = view.findViewById(ViewIds.actionBarBackground);
        LinearLayout lytBackButtonPayment = view.findViewById(ViewIds.lytBackButton);
        ImageView btnClose = view.findViewById(ViewIds.closeActivity);
        Toolbar actionToolBar = (Toolbar) view.findViewById(ViewIds.toolbar);

        String title;
        // Without a payload, as while an on-screen fetch is still pending, the app name is used; a
        // non-empty config title overrides either.
        if(payload != null) {
            title = payload.getPageTitle();
        } else {
            title = getString(StringIds.app_name);
        }
        txtTitle.setText(title);

        lytBackButtonPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (uiConfig != null) {
            if (uiConfig.isActionBarHidden()) {
                actionBar.hide();
            }
            if (!TextUtils.isEmpty(uiConfig.getTitle())) {
                txtTitle.setText(uiConfig.getTitle());
            }
            lytBackButtonPayment.setVisibility((uiConfig.isBackHidden() ? View.GONE : View.VISIBLE));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();

            if (!Methods.isNullOrEmpty(uiConfig.getBackText())) {
                txtBack.setText(uiConfig.getBackText());
            }

            // Apply Text Colors
            applyTextColors(txtBack, txtTitle);
            // Progress Color
            applyProgressColor();
            // Apply Background
            applyBackground(mainContainer);
            // Set Back ICon
            setBackIcon(btnBack, txtBack);


            // Remove the toolbar's content insets

            ViewParent parentToolBar = actionBar.getCustomView().getParent();
            // Only when the custom view sits directly in a Toolbar are its content insets zeroed,
            // letting the view span the bar's full width.
            if (parentToolBar instanceof Toolbar) {
                Toolbar ToolBar = (Toolbar) parentToolBar;
                ToolBar.setContentInsetsAbsolute(0, 0);
            }

            if (DisplayMode.DIALOG.equals(uiConfig.getDisplayMode())) {
                if(!Methods.isNullOrEmpty(uiConfig.getBackgroundColor())) {
                    // With no colour given, the window gets the rounded drawable in its own
                    // colour, because applyWindowBackground skips setColor for an empty string.
                    applyWindowBackground(ResourceIds.round_corner, uiConfig.getBackgroundColor());
                } else {
                    applyWindowBackground(ResourceIds.round_corner, "");
                }

                Drawable unwrappedDrawable = getDrawable(ResourceIds.round_corner_action_bar);
                if (unwrappedDrawable instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) unwrappedDrawable;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // Context.getColor(int) needs API 23, so older releases use the deprecated
                        // Resources.getColor. Here the colour is a resource id, unlike the string
                        // parsed for the window background.
                        gradientDrawable.setColor(getColor(uiConfig.getBackgroundColorRes()));
                    } else {
                        gradientDrawable.setColor(getResources().getColor(uiConfig.getBackgroundColorRes()));
                    }
                    actionToolBar.setBackground(gradientDrawable);
                }

                lytBackButtonPayment.setVisibility(View.GONE);

                if (!Methods.isNullOrEmpty(uiConfig.getCloseIconName())) {
                    // getIdentifier returns 0 when no drawable has that name, and then the
                    // layout's default close icon stays.
                    int rid = getResources().getIdentifier(uiConfig.getCloseIconName(), "drawable", getPackageName());
                    if (rid != 0) {
                        btnClose.setImageResource(rid);
                    }
                }

                btnClose.setVisibility(View.VISIBLE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity owner = (Activity) getContext();
                        owner.finish();
                    }
                });

                // Extend clickable close button area
                final View parent = (View) btnClose.getParent();
                // Posted so it runs after layout, when getHitRect returns real bounds; the rect is
                // then grown by 50 px per side. A 48×48 button at (10,10) has a hit rect of
                // (10,10)-(58,58), widened to (-40,-40)-(108,108), a 148×148 touch area handled by
                // the parent.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        final Rect rect = new Rect();
                        btnClose.getHitRect(rect);
                        rect.top -= 50;
                        rect.left -= 50;
                        rect.bottom += 50;
                        rect.right += 50;
                        parent.setTouchDelegate(new TouchDelegate(rect, btnClose));
                    }
                });


            } else { // Full Screen Mode
                // Full-screen mode hides the close button, frees the title from the left edge, and
                // colours the bar background from the config's colour resource.
                btnClose.setVisibility(View.GONE);
                lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    actionBarBackground.setBackgroundColor(getColor((uiConfig.getBackgroundColorRes())));
                } else {
                    actionBarBackground.setBackgroundColor(getResources().getColor(uiConfig.getBackgroundColorRes()));
                }
            }

            txtTitle.setLayoutParams(lp);

        }
    }

    /**
     * getTextColor is used as a colour resource id, with the same API 23 split as elsewhere
     * choosing between Context.getColor and Resources.getColor.
     */
    private void applyTextColors(TextView txtBack, TextView txtTitle) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            txtBack.setTextColor(getColor(uiConfig.getTextColor()));
            txtTitle.setTextColor(getColor(uiConfig.getTextColor()));
        } else {
            txtBack.setTextColor(getResources().getColor(uiConfig.getTextColor()));
            txtTitle.setTextColor(getResources().getColor(uiConfig.getTextColor()));
        }
    }

    /**
     * Shows either the named drawable or the back text, never both; a missing name, or one with no
     * matching drawable, falls back to the text.
     */
    private void setBackIcon(ImageView btnBack, TextView txtBack) {
        if (!Methods.isNullOrEmpty(uiConfig.getBackIconName())) {
            int rid = getResources().getIdentifier(uiConfig.getBackIconName(), "drawable", getPackageName());
            if (rid != 0) {
                btnBack.setImageResource(rid);

                txtBack.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
            } else {
                txtBack.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
            }
        } else {
            txtBack.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        }
    }

    /**
     * An unparsable colour is logged and leaves the container's current background; no colour at
     * all gives white.
     */
    private void applyBackground(RelativeLayout container) {
        if (!Methods.isNullOrEmpty(uiConfig.getBackgroundColor())) {
            try {
                int backgroundColor = Color.parseColor(uiConfig.getBackgroundColor());
                container.setBackgroundColor(backgroundColor);
            } catch (IllegalArgumentException ise) {
                Methods.logException("Error", ise);
            }
        } else {
            container.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Acts only on a GradientDrawable, and with an empty colour the drawable keeps its own fill. A
     * parse error is logged before setBackgroundDrawable runs, so the window background is left
     * unchanged.
     */
    private void applyWindowBackground(int drawableRes, String color) {
        Drawable unwrappedDrawable = getDrawable(drawableRes);
        if (unwrappedDrawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) unwrappedDrawable;
            try {
                if (!Methods.isNullOrEmpty(color))
                    gradientDrawable.setColor(Color.parseColor(color));
                getWindow().setBackgroundDrawable(gradientDrawable);
            } catch (IllegalArgumentException ise) {
                Methods.logException("Error", ise);
            }
        }
    }
}
