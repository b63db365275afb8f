/*
 * Runs the splash screen's startup sequence: it downloads the app configuration, then walks a
 * chain of server requests, each started from the previous one's success callback, raising the
 * progress bar to 40, 60, 80 and 100 on the way. When a fresh configuration database arrives, this
 * fragment is handed to AsyncCoroutine as the background task that stores it before the chain goes
 * on; otherwise the chain starts at once. The upgrade notice can pause the chain behind a dialog
 * whose buttons resume it, open the store or close the app. A failed request shows a dialog that
 * finishes the activity. At the end, the splash content slides and fades away and the module
 * container is sent toward login.
 */
package com.i2c.mcpcc.splash.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.i2c.mcpcc.api.ApiService;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.dashboard.DashboardOptionManager;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.gcm.DeviceIdHelper;
import com.i2c.mcpcc.login.fragments.Login;
import com.i2c.mcpcc.login.fragments.LoginIntro;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.response.CountryCodesDialUpResponse;
import com.i2c.mcpcc.response.UpgradeNotificationResponse;
import com.i2c.mcpcc.utils.FrameworkVariant;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mobile.DonwloadConfig.DownloadConfig;
import com.i2c.mobile.DonwloadConfig.DownloadConfigInterface;
import com.i2c.mobile.animation.Animator;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.DatabaseHandler;
import com.i2c.mobile.base.databases.IConfigurationManager;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.DialogManager;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.enums.FormattingType;
import com.i2c.mobile.base.interfaces.AsyncCoroutine;
import com.i2c.mobile.base.interfaces.ConfigCoroutineInterface;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.CurrencyDetail;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.ProgressBarWidget;

import java.util.HashMap;

public class SplashFragment extends MCPBaseFragment implements ConfigCoroutineInterface {

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9653;
    private ProgressBarWidget progressBar;
    /**
     * Name of the private SharedPreferences file that holds the "upgrade later" state:
     * upgrade_later, old_launch and delay_time.
     */
    private static final String PREF_KEY = "update_call";
    private GenericInfoDialog forceUpgradeDialogue;
    /**
     * Set by handleUpgradation when a dialog is shown. It tells that method to stop the chain and
     * leave fetchDashboardOption to the dialog callback, and it is reset to false right after.
     */
    boolean showUpgradeDialog = false;
    /**
     * Kept so the dialog callback can read the store URL and delay, and so onResume can rerun the
     * upgrade decision.
     */
    private UpgradeNotificationResponse upgradeResponse;
    private ApiService service;
    /**
     * Only assigned in the 'G' branch of handleUpgradation; the "6" button of the dialog writes
     * through it.
     */
    private SharedPreferences.Editor editor = null;

    private boolean resumeFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = "Splash";
        // Version strings are placed in the widget cache under placeholder keys. The code-version
        // expression always takes the concatenation branch, because the literal is not empty, and
        // yields "3.2.10.21.S2".
        CacheManager.getInstance().addWidgetData("$VersionNumber$", "3.1.5");
        CacheManager.getInstance().addWidgetData("$CodeVersion$",
                BaseMethods.isNullOrEmptyString("3.2.10.21") ? "" : "3.2.10.21" + ".S" + "2"
        );
        CacheManager.getInstance().addWidgetData("$SVNRevisionNumber$", "12d606412");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_splash, container, false);
        // Back presses are routed to onBackPressed, which always returns true. The key is
        // therefore consumed and the splash cannot be left with back. No key action is checked, so
        // both key-down and key-up are consumed.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return onBackPressed();
                }
                return false;
            }
        });

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        service = AppManager.getServiceManager().getService(ApiService.class);
        // The progress bar is reached through its BaseWidgetView wrapper. Later code still
        // null-checks progressBar before setting progress.
        progressBar = (ProgressBarWidget) ((BaseWidgetView) contentView.findViewById(R.id.progressBar)).getWidgetView();

        // The instanceof check skips the accessibility text when tv1 is not a widget wrapper.
        // Otherwise the content description becomes message 13038, then ".  ", then the label's
        // own text.
        if (contentView.findViewById(R.id.tv1) instanceof BaseWidgetView) {
            LabelWidget labelWidget = (LabelWidget) ((BaseWidgetView) contentView.findViewById(R.id.tv1)).getWidgetView();

            labelWidget.setContentDescription(
                    BaseMethods.getMessages(getContext(), "13038")
                            + ".  " +
                            labelWidget.getText()
            );
        }

        loadActions();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideActionBar();
        disableRightDrawer();
        disableDrawer();
        // resumeFlag only becomes true when the store is opened from the upgrade dialog. The next
        // resume reruns the upgrade decision once with the saved response, so the dialog can
        // reappear on return from the store unless it is still showing.
        if (resumeFlag) {
            resumeFlag = false;
            if (forceUpgradeDialogue == null || !forceUpgradeDialogue.isShowing())
                handleUpgradation(upgradeResponse);
        }

        // Covers a chain that reached 100% while the fragment was not resumed. Coming back to a
        // visible splash then starts the exit animation.
        if (isVisible() && (progressBar != null && progressBar.getProgress() == 100))
            startAnimation();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void loadActions() {
        // Fetches the app configuration; the outcome is reported to configInterface
        DownloadConfig downloadConfig = new DownloadConfig(activity, configInterface);
        // The result arrives in configInterface.onDBDownload, which decides whether the database
        // must be stored before the request chain begins.
        downloadConfig.fetchDownloadConfig();

        // When checkPlayServices returns false, FCM registration is skipped for this launch.
        if (checkPlayServices(activity)) {
            fcmRegisterDeviceToken();
        }
    }

    private void fcmRegisterDeviceToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        String fcmToken = null;

                        // If the token task fails or returns an empty string, fcmToken stays null.
                        if (task.isSuccessful() && task.getResult() != null && !BaseMethods.isNullOrEmptyString(task.getResult())) {
                            fcmToken = task.getResult();
                        }
                        // Both values are written with commit, which writes synchronously. A null
                        // token passed to putString removes any earlier registrationId rather than
                        // keeping it.
                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit().putString("deviceId", DeviceIdHelper.getDeviceId(activity))
                                .commit();
                        PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit()
                                .putString("registrationId", fcmToken)
                                .commit();
                    }
                });
    }

    private final DownloadConfigInterface configInterface = new DownloadConfigInterface() {
        @Override
        public void onProgressChange(int state) {
        }

        @Override
        public void onDBDownload(boolean isDownloaded) {
            // A downloaded database is stored first through asyncDoInBackGround and
            // asyncOnPostExecute, which end by calling fetchCurrencyCodeDetails at 40%. Without a
            // download, the same step is reached directly.
            if (isDownloaded)
                AsyncCoroutine.executeAsyncCoroutine(SplashFragment.this);
            else {
                if (progressBar != null)
                    progressBar.setProgress(40);

                fetchCurrencyCodeDetails();
            }
        }
    };

    private void fetchCurrencyCodeDetails() {
        service.getCurrencyCodeDetails().enqueue(new RetrofitCallback<ServerResponse<HashMap<String, CurrencyDetail>>>(activity) {

            @Override
            protected void onError(ResponseCodes responseCodes) {
                super.onError(responseCodes);
            }

            @Override
            public void showFailureError(ResponseCodes responseCodes) {
                // Shared by every request in the chain: a failure shows the server's description,
                // and dismissing it finishes the activity, so the splash never continues past a
                // failed step.
                DialogManager.showDialog(activity, responseCodes.getDescription(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onSuccess(ServerResponse<HashMap<String, CurrencyDetail>> response) {
                if (progressBar != null)
                    progressBar.setProgress(60);
                // The currency map is stored in both the ServiceLocator and the CacheManager
                // before the next request.
                ServiceLocator.getInstance().setCurrencyDetails(response.getResponsePayload());
                CacheManager.getInstance().setCurrencyDetails(response.getResponsePayload());
                fetchAppUpdateList();
            }
        });
    }

    private void fetchAppUpdateList() {
        service.getAppUpdateList().enqueue(new RetrofitCallback<ServerResponse<UpgradeNotificationResponse>>(activity) {

            @Override
            protected void onError(ResponseCodes responseCodes) {
                super.onError(responseCodes);
            }

            @Override
            public void showFailureError(ResponseCodes responseCodes) {
                DialogManager.showDialog(activity, responseCodes.getDescription(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onSuccess(ServerResponse<UpgradeNotificationResponse> response) {
                if (progressBar != null) {
                    progressBar.setProgress(80);
                }
                // A missing payload skips the upgrade check entirely and goes straight to the
                // dashboard option.
                if (response != null && response.getResponsePayload() != null) {

                    // Stored before handleUpgradation, because the dialog callback and onResume
                    // read upgradeResponse.
                    upgradeResponse = response.getResponsePayload();
                    handleUpgradation(response.getResponsePayload());
                    // The upgrade flag is "N" only when the server's version equals "3.1.5",
                    // ignoring case. Any other version gives "Y" and records the store URL.
                    if (!BaseMethods.isNullOrEmptyString("3.1.5") && "3.1.5".equalsIgnoreCase(response.getResponsePayload().getVersionNo())){
                        ServiceLocator.getInstance().setUpgradeFlag("N");
                    }else {
                        ServiceLocator.getInstance().setUpgradeFlag("Y");
                        ServiceLocator.getInstance().setAppStoreUrl(response.getResponsePayload().getAppStoreUrl());
                    }
                } else {
                    fetchDashboardOption();
                }
            }
        });
    }

    private void handleUpgradation(UpgradeNotificationResponse upgradeNotificationResponse) {
        // When the fragment is detached from its activity or context, nothing runs here, so the
        // chain stops.
        if (activity != null && getContext() != null) {
            // An empty state code means no upgrade notice, and the chain goes on to the dashboard
            // option.
            if (!BaseMethods.isNullOrEmptyString(upgradeNotificationResponse.getAppRunningStateCode())) {
                // Only the first character decides the case; 'G', 'M' and 'T' are matched in
                // either case.
                char appRunningStateCode = upgradeNotificationResponse.getAppRunningStateCode().charAt(0);

                // The dialog title is the app name followed by message 11584, and the dialog body
                // is the server's update message, both passed through widget placeholders.
                CacheManager.getInstance().addWidgetData(
                        "$forceUpgradeTitle$",
                        getString(R.string.app_name)
                                + " "
                                + BaseMethods.getMessages(
                                activity,
                                "11584"
                        )
                );
                CacheManager.getInstance().addWidgetData(
                        "$forceUpgradeDialogMessage$",
                        upgradeNotificationResponse.getAppUpdateMessage()
                );
                switch (appRunningStateCode) {
                    case 'G':
                    case 'g':
                        showUpgradeDialog = true;
                        SharedPreferences shared = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
                        editor = shared.edit();
                        boolean value = shared.getBoolean("upgrade_later", false);

                        // In the 'G' case, the dialog is skipped when the server version equals
                        // the running one, or while an earlier "later" choice is still within its
                        // delay.
                        if (!BaseMethods.isNullOrEmptyString("3.1.5") && "3.1.5".equalsIgnoreCase(upgradeNotificationResponse.getVersionNo()))
                            showUpgradeDialog = false;
                        else if (value) {
                            Long oldCallTime = shared.getLong("old_launch", 0);
                            Long delayTime = (long) shared.getLong("delay_time", 0);
                            // delay_time is stored in seconds and converted to milliseconds. For
                            // example, old_launch = T and delay_time = 3600 suppress the dialog
                            // until T + 3,600,000 ms.
                            delayTime = delayTime * (1000);
                            Long currentTime = System.currentTimeMillis();
                            if (oldCallTime + (delayTime) > currentTime)
                                showUpgradeDialog = false;
                            else {
                                // Once the delay has passed, the "later" flag is cleared and
                                // old_launch is reset, so the dialog shows again now.
                                currentTime = System.currentTimeMillis();
                                editor.putBoolean("upgrade_later", false);
                                editor.putLong("old_launch", currentTime);
                                editor.commit();
                            }
                        }
                        // The version is compared again here, so a matching version never shows
                        // the 'G' dialog even when showUpgradeDialog is true.
                        if (showUpgradeDialog && !BaseMethods.isNullOrEmptyString("3.1.5") && !"3.1.5".equalsIgnoreCase(upgradeNotificationResponse.getVersionNo())) {
                            forceUpgradeDialogue = new GenericInfoDialog(
                                    activity,
                                    "ForceUpgradeDailogue",
                                    this
                            );

                            ((BaseActivity)activity).showBlurredDialog(forceUpgradeDialogue);

                            forceUpgradeDialogue.setClickCallBack(forceUpgradeDialogClickCallback);
                            forceUpgradeDialogue.setCancelable(false);
                        }
                        break;
                    case 'M':
                    case 'm':
                        showUpgradeDialog = true;
                        // The 'M' and 'T' cases always show their dialog, with no version or delay
                        // check, and use a different dialog layout name each.
                        forceUpgradeDialogue = new GenericInfoDialog(
                                activity,
                                "ForceUpgradeDailogueOneButton",
                                this
                        );

                        ((BaseActivity)activity).showBlurredDialog(forceUpgradeDialogue);

                        forceUpgradeDialogue.setClickCallBack(forceUpgradeDialogClickCallback);
                        forceUpgradeDialogue.setCancelable(false);
                        break;
                    case 'T':
                    case 't':
                        showUpgradeDialog = true;
                        forceUpgradeDialogue = new GenericInfoDialog(
                                activity,
                                "ForceUpgradeDailogueNoticeOnly",
                                this
                        );

                        ((BaseActivity)activity).showBlurredDialog(forceUpgradeDialogue);

                        forceUpgradeDialogue.setClickCallBack(forceUpgradeDialogClickCallback);
                        forceUpgradeDialogue.setCancelable(false);
                        break;
                }
                // When a dialog was shown, the chain waits for the dialog callback. Any other
                // state character, or a suppressed 'G' dialog, continues to the dashboard option
                // here.
                if (showUpgradeDialog)
                    showUpgradeDialog = false;
                else
                    fetchDashboardOption();
            } else {
                fetchDashboardOption();
            }
        }
    }

    private void fetchDashboardOption() {
        service.getDashboardOption().enqueue(new RetrofitCallback<ServerResponse<Integer>>(activity) {

            @Override
            protected void onError(ResponseCodes responseCodes) {
                super.onError(responseCodes);
            }


            @Override
            public void showFailureError(ResponseCodes responseCodes) {
                DialogManager.showDialog(activity, responseCodes.getDescription(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onSuccess(ServerResponse<Integer> response) {

                String frameWorkID = Methods.readPreference(
                        activity,
                        "app_framework_version"
                );
                // With no stored framework version the server's option is used. The FACE_LIFT
                // variant always uses option 4, and any other stored variant uses the server's
                // option.
                if(BaseMethods.isNullOrEmptyString(frameWorkID)) {
                    DashboardOptionManager.getInstance().setDashboardOption(response.getResponsePayload());
                } else {
                    // Face Lift
                    if(FrameworkVariant.FACE_LIFT.getValue().equalsIgnoreCase(frameWorkID)) {
                        DashboardOptionManager.getInstance().setDashboardOption(
                                4
                        );
                    } else {
                        DashboardOptionManager.getInstance().setDashboardOption(response.getResponsePayload());
                    }
                }
                // When formatting is enabled, fetch the country dial codes first
                if (FormattingType.Companion.doFormatting()) {
                    fetchCountryCodesWithDialUp();
                } else {
                    if (progressBar != null)
                        progressBar.setProgress(100);

                    // The exit animation runs only while the activity is still active. If it is
                    // not, onResume starts it later, once progress is 100.
                    if (Methods.isActivityActive(activity))
                        startAnimation();
                }
            }
        });
    }

    private void fetchCountryCodesWithDialUp() {
        service.getCountryCodesWithDialUp().enqueue(new RetrofitCallback<ServerResponse<CountryCodesDialUpResponse>>(activity) {

            @Override
            protected void onError(ResponseCodes responseCodes) {
                super.onError(responseCodes);
            }

            @Override
            public void showFailureError(ResponseCodes responseCodes) {
                DialogManager.showDialog(activity, responseCodes.getDescription(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

            @Override
            protected void onSuccess(ServerResponse<CountryCodesDialUpResponse> response) {
                if (progressBar != null)
                    progressBar.setProgress(100);

                // Country dial codes are cached only on this formatting path, and this callback
                // also completes the progress bar.
                CacheManager.getInstance().setCountryDetails(response.getResponsePayload().getCountryCurrencyDialCodesList());

                if (Methods.isActivityActive(activity))
                    startAnimation();
            }
        });
    }

    @Override
    public boolean onLeftButtonClicked() {
        return true;
    }

    @Override
    public void asyncDoInBackGround() {
        //Perform Database operations asynchronously
        String databaseFilePath = activity.getFilesDir().getPath().substring(0, activity.getFilesDir().getPath().indexOf("/files")) + IConfigurationManager.getCurrentDatabaseFolderName();
        IConfigurationManager.setCurrentDatabaseFilePath(databaseFilePath);
        // The downloaded configuration is saved locally and the database count stored, so that
        // asyncOnPostExecute can read app properties from it.
        AppManager.getConfigManager().saveConfigurationLocally(activity);
        DatabaseHandler db_temp = new DatabaseHandler(getContext());
        db_temp.saveDbCount();
    }

    @Override
    public void asyncOnPostExecute() {
        // App properties, the menu type and the menus are loaded from the stored configuration
        // before the framework version is checked.
        CacheManager.getInstance().setAppProperties(AppManager.getConfigManager().getAppProperties(activity));
        AppManager.getCacheManager().menuType = Methods.getAppProperty("menu_type");
        Methods.loadAppMenus();

        //////////////////////////////////
        ///                           ///
        /// Handle frame work version ///
        ///                           ///
        //////////////////////////////////
        String frameWorkID = Methods.readPreference(
                activity,
                "app_framework_version"
        );

        // Without a stored framework version, handling passes to
        // Methods.handleMissingFrameworkVersion and this method returns early. The request chain
        // is not started from here.
        if(BaseMethods.isNullOrEmptyString(frameWorkID)) {
            Methods.handleMissingFrameworkVersion(
                    getActivity()
            );

            return;
        } else {
            // For Face Lift
            if(FrameworkVariant.FACE_LIFT.getValue().equalsIgnoreCase(frameWorkID)) {
                DashboardOptionManager.getInstance().setDashboardOption(
                        4
                );
            }
        }


        // When the first fragment in the activity is the ModuleContainer, it is initialized now
        // that the configuration is loaded.
        FragmentManager fragmentManager = ((BaseActivity)activity).getSupportFragmentManager();
        if (!fragmentManager.getFragments().isEmpty() && fragmentManager.getFragments().get(0) != null && fragmentManager.getFragments().get(0) instanceof ModuleContainer) {
            ModuleContainer moduleContainer = (ModuleContainer) fragmentManager.getFragments().get(0);
            moduleContainer.initialize();
        }

        if (progressBar != null)
            progressBar.setProgress(40);

        // Joins the same request chain that onDBDownload starts when no database was downloaded.
        fetchCurrencyCodeDetails();
    }

    /**
     * Check the device to make sure it has Google Play Services. If it
     * doesn't and the error can be resolved by the user, shows the
     * Google Play Services error dialog.
     * @param context an Activity context
     * @return true when Google Play Services is available
     */
    public boolean checkPlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().showErrorDialogFragment((Activity) context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
            }
            // Returns false both when the error can be resolved by the user, after showing the
            // dialog, and when it cannot.
            return false;
        }
        return true;
    }

    private final DialogCallback forceUpgradeDialogClickCallback = new DialogCallback() {
        @Override
        public void onButtonClick(String msgCode, String buttonText) {
            // A null code is ignored, and so are codes other than "5", "6" and "7".
            if (msgCode == null)
                return;
            switch (msgCode) {
                case "5":
                    // Opening the store sets resumeFlag, so the next onResume reruns
                    // handleUpgradation with the saved response.
                    resumeFlag = true;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(upgradeResponse.getAppStoreUrl())));
                    break;
                case "6":
                    Long currentTime = System.currentTimeMillis();
                    Long delayTime = 0L;
                    try{
                        // A delay that is not a number is logged and treated as 0. The next launch
                        // then shows the dialog again, because old_launch + 0 is not later than
                        // the current time.
                        delayTime = Long.parseLong(upgradeResponse.getDelay());
                    }catch (NumberFormatException e){
                        Logger.e("Exception", e.getMessage());
                    }

                    editor.putBoolean("upgrade_later", true);
                    editor.putLong("old_launch", currentTime);
                    editor.putLong("delay_time", delayTime);
                    editor.putBoolean("dont_show", false);
                    editor.commit();
                    // After "later" is chosen, the chain continues as if no dialog had been shown.
                    fetchDashboardOption();
                    break;
                case "7":
                    // The close button finishes the activity and ends the splash.
                    activity.finish();
                    break;
            }
        }

        @Override
        public void onTextChange(String s) {
        }
    };

    private void startAnimation()
    {
        FragmentManager fragmentManager = ((BaseActivity)activity).getSupportFragmentManager();

        BaseWidgetView bgView = contentView.findViewById(R.id.ivBrandBackground);
        float startDistance = 0f;

        // The background slides left by its own width. If the view has not been laid out yet, its
        // width is 0 and it does not move.
        float endDistance = -bgView.getWidth();

        Animator.
                animate(bgView).
                translationX(startDistance, endDistance).
                duration(300).
                andAnimate(contentView.findViewById(R.id.cwvContainerSplash)).
                fadeOut().
                duration(300).
                onStop(() -> {
                    // The fragment is removed only if its state has not been saved. A fragment
                    // transaction after the state is saved raises an IllegalStateException.
                    if(!isStateSaved()) {
                        removeContentFragment();
                    }
                }).
                start();

        if (!fragmentManager.getFragments().isEmpty() && fragmentManager.getFragments().get(0) != null && fragmentManager.getFragments().get(0) instanceof ModuleContainer) {
            ModuleContainer moduleContainer = (ModuleContainer) fragmentManager.getFragments().get(0);
            // Navigation order: a pending login goes to Login; otherwise a stored
            // skipLoginIntroScreen of "Y" together with the app property "1" goes to Login;
            // otherwise a LoginIntro that is already shown starts its own animation.
            if (MCPMethods.isLoginPending()) {
                MCPMethods.setLoginPending(false);
                moduleContainer.jumpTo(Login.class.getSimpleName());
            } else if ("Y".equalsIgnoreCase(Methods.readFromStorage(activity, "skipLoginIntroScreen")) &&
                    "1".equalsIgnoreCase(Methods.getAppProperty("hide_prelgn_aftr_sucsful_lgn")))
                moduleContainer.jumpTo(Login.class.getSimpleName());
            else if (moduleContainer.getCurrentFragment() != null && moduleContainer.getCurrentFragment() instanceof LoginIntro)
                ((LoginIntro) moduleContainer.getCurrentFragment()).startAnimation();
        }

    }
}
