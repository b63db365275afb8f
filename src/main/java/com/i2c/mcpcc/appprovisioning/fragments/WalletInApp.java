/*
 * Builds the per-card wallet screen, showing for each of the user's cards its state in two
 * push-provisioning wallets (the GOOGLE and SAMSUNG providers) and in an NFC card wallet enrolled
 * through the view model. initCardsList starts three independent checks, one per wallet. Each
 * check ends by setting one of the flags isGoogleStatusCheck, isSamsungStatusCheck or
 * isNFCStatusCheck, and whichever callback finds all three set rebuilds the list through
 * initGooglePayAdapter. Later user actions (add, delete, suspend, activate, enrol) record a
 * pending action. Re-reading the enrolled NFC cards then rebuilds the list in activation mode,
 * which shows the matching result dialog once and clears the action.
 */
package com.i2c.mcpcc.appprovisioning.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.i2c.mcpcc.appprovisioning.adapter.WalletInAppAdapter;
import com.i2c.mcpcc.appprovisioning.dialogs.CardStatusSelector;
import com.i2c.mcpcc.appprovisioning.model.WalletCardItem;
import com.i2c.mcpcc.appprovisioning.viewmodel.MCPWalletEnrollmentViewModel;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mcpcc.view.EndlessRecyclerView;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.dialog.GenericErrorDialog;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.cookie.NetworkCookieHandler;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;
import com.i2c.mobile.base.selector.callback.DataSelectorCallback;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ContainerWidget;
import com.thales.thales_sdk.sdk.CardData;
import com.thales.thales_sdk.sdk.enrollment.TshEnrollmentState;
import com.thales.thales_sdk.sdk.helpers.CardWrapper;
import com.thales.thales_sdk.sdk.operations.listener.EnrollmentOperationListener;
import com.thales.thales_sdk.sdk.operations.model.Card;
import com.thales.thales_sdk.sdk.push.FcmService;
import com.thales.thales_sdk.sdk.utils.CommonUtils;

import app.device.info.core.utils.DeviceInfoUtils;

import app.sdk.core.SslConfigManager;
import app.verify.ChannelOption;
import wallet.push.callback.ProvisionListener;
import wallet.push.provision.PushProvisionManager;
import wallet.push.provision.ProvisionService;
import wallet.push.provision.PushSession;
import app.sdk.core.provision.SamsungPushSession;
import app.sdk.core.provision.provider.WalletProvider;
import app.sdk.core.provision.listener.CreateListener;
import app.sdk.core.provision.listener.ErrorListener;
import app.sdk.core.provision.listener.StatusListener;
import app.sdk.core.provision.listener.TokenListener;
import app.sdk.core.provision.model.WalletCard;
import app.sdk.core.provision.model.WalletConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The fragment is the adapter's action callback, the NFC enrolment listener, the status selector's
 * callback and the confirmation dialog's listener, so all user actions and SDK results arrive at
 * this one instance.
 */
public class WalletInApp extends MCPBaseFragment implements WalletInAppAdapter.WalletActionCallback, EnrollmentOperationListener, DataSelectorCallback, DialogListener, DialogCallback {
    /**
     * Raw NFC-wallet switch from the service config; validateNFCSupport treats anything other than
     * "Y" (ignoring case) as not allowed.
     */
    private String encEnableNFCWallet;
    private MCPWalletEnrollmentViewModel mcpWalletEnrollmentViewModel;
    /**
     * Set while a delayed list rebuild is queued in getCardsForNFCWallet, so repeated
     * enrolled-card updates within the 500 ms delay queue only one rebuild.
     */
    private boolean isAlreadyWaiting = false;
    /**
     * Card id picked in openCardStatusSelector and used later by onButtonClick to suspend or
     * activate that same card.
     */
    private String currentCardId;

    /**
     * Constant names are stored as strings in action and compared by name() in
     * showCardStatusDialog and onButtonClick.
     */
    enum CardAction {
        DELETE,
        ACTIVE,
        SUSPEND,
        ENROLLMENT
    }
    /**
     * Holds a CardAction name, or null when no result dialog is pending; the next activation-mode
     * rebuild shows its dialog and sets it back to null.
     */
    private String action; // action comes from Activation dialog , suspension action
    /**
     * Passed to the adapter and also gates the key replenishment in getCardsForNFCWallet; being a
     * constant true, that branch always runs.
     */
    private static final boolean isNFCStatusUpdateAllowed = true;
    /**
     * Card reference numbers in the same order as walletDataSourceList, so index i of one list
     * matches index i of the other; index 0 is sent as the primary card.
     */
    private List<String> cardRefNoList;
    /**
     * One row per card, first filled with "NA" placeholders and then updated in place by the token
     * and enrolled-card callbacks before the adapter gets it.
     */
    private List<WalletCardItem> walletDataSourceList;
    private WalletInAppAdapter walletInAppAdapter;
    private EndlessRecyclerView rvGooglePlayList;
    private ContainerWidget nrfContainer;
    private Handler handler;
    /**
     * Provider statuses are one of "SUPPORTED", "NOT_CONFIGURED", "NOT_ALLOWED" or
     * "NOT_SUPPORTED", written by setWalletStatus or validateNFCSupport and handed to each new
     * adapter.
     */
    private String googlePayStatus;
    private String samsungPayStatus;
    private String nfcWalletStatus;
    /**
     * Provision services kept only when a provider reports onSupported; the add and delete actions
     * use them after checking the matching status is "SUPPORTED".
     */
    private ProvisionService googleOperation;
    private ProvisionService samsungOperation;
    /**
     * Readiness flags for the three wallet checks; the list is built only once all are true, and
     * nothing here sets them back to false.
     */
    private boolean isGoogleStatusCheck;
    private boolean isSamsungStatusCheck;
    private boolean isNFCStatusCheck;
    /**
     * Value compared against the first onButtonClick argument to tell the confirm button from any
     * other button of the status dialog.
     */
    private static final String BTN_CONFIRM = "5";

    private static final String STATUS_CHANGE_VC_ID = "CardStatusConfirmationDialogue";
    private static final String STATUS_CHANGE_DATA_SOURCE = "cardStatusDataSource";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set when the card-status push delegate fires, so validateNFCSupport skips its own direct
     * query if the delegate already ran one.
     */
    boolean isPushReceived = false;

    @Override
    public void showTermsAndConditionPage(@NonNull String pageHtml) {
        // The page is handed over through the module container and the NFCTerms screen reads it
        // from there after the jump.
        hideProgressDialog();
        moduleContainerCallback.addData("pageHtml", pageHtml);
        moduleContainerCallback.jumpTo(NFCTerms.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // vc_id is set before super.onCreate so that the base class already sees this screen's id
        // during its own creation.
        vc_id = WalletInApp.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_google_pay_list, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        encEnableNFCWallet = ServiceLocator.getInstance().getConfig().getEnableNFCWallet();
        handler = new Handler(Looper.getMainLooper());
        // The activity, not the fragment, owns the view model, so the same instance is shared with
        // other fragments of that activity and outlives this view.
        mcpWalletEnrollmentViewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(MCPWalletEnrollmentViewModel.class);
        // The receiver is kept so onDestroy can unregister it; push results then arrive through
        // this fragment's listener methods such as onEnrollmentPushReceived.
        broadcastReceiver = mcpWalletEnrollmentViewModel.registerPushBroadCast(activity, this);
        String appId = getString(R.string.app_id);
        String baseUrl = "https://sdk.wallet.example/mobile/";
        String clientKey = getString(R.string.client_key);
        String sdkConfigBase64 = Base64.encodeToString(baseUrl.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // The SSL config manager is set up with the app id and client key from string resources
        // before any push session in initCardsList sends requests.
        SslConfigManager.getInstance().init(activity, appId, clientKey);
        rvGooglePlayList = contentView.findViewById(R.id.rvGooglePayList);
        BaseWidgetView baseWidgetView = contentView.findViewById(R.id.llNoFnfFound);
        // The empty-state container is shown instead of the list when the user has no cards.
        nrfContainer = (ContainerWidget) baseWidgetView.getWidgetView();
        rvGooglePlayList.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    public void onCardLoad(CardDao cardCallback) {
        super.onCardLoad(cardCallback);
        initCardsList();
    }

    /**
     * Builds the row list and starts all three wallet checks; the progress dialog stays up until a
     * readiness callback builds the list.
     */
    private void initCardsList() {
        List<CardDao> cardDaoList;
        // A "1" filter flag limits the list to the cards allowed for this menu task; otherwise
        // every card in the session is shown.
        if ("1".equalsIgnoreCase(getDashboardMenuItem().getCardsFilterAllowed())) {

            cardDaoList = Methods.getCardsForTask(getDashboardMenuItem().getTaskId());
        } else {
            cardDaoList = AppSession.getInstance().getCardList();
        }
        cardRefNoList = new ArrayList<>();
        walletDataSourceList = new ArrayList<>();
        // Both push sessions index cardRefNoList at 0, so the checks only start when at least one
        // card exists; an empty or null list shows the empty view instead.
        if (cardDaoList != null && !cardDaoList.isEmpty()) {
            showProgressDialog();
            for (CardDao dao : Objects.requireNonNull(cardDaoList)) {
                // The last argument group comes from the masked number with asterisks removed; for
                // example "****1234" becomes "1234", later matched against an enrolled card's last
                // four.
                walletDataSourceList.add(new WalletCardItem("", dao.getCardReferenceNo(), "NA", "NA", "NA", dao.getFullMaskedCardNo(), dao.getCardHolderName(), dao.getMaskedCardNo().replace("*", ""), "NA"));
                cardRefNoList.add(dao.getCardReferenceNo());
            }
            // push provisioning wallet config
            WalletConfig walletConfig = new WalletConfig();
            walletConfig.setServiceId(getString(R.string.samsung_service_id));
            walletConfig.setIssuerName(getString(R.string.issuer_name));
            walletConfig.setDeviceId(DeviceInfoUtils.getDeviceInfo(activity));
            // The same built config is used by both provider sessions, so the service id, issuer
            // name and device id are shared by the two providers.
            walletConfig.build();
            initializeGooglePushProvisioning(walletConfig);
            initializeSamsungPushProvisioning(walletConfig);
            validateNFCSupport();
        } else {
            nrfContainer.setVisibility(View.VISIBLE);
            rvGooglePlayList.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new adapter on every call, so each rebuild picks up the current three status
     * strings and the row list as they stand.
     */
    private void initGooglePayAdapter(List<WalletCardItem> dataSet, boolean isActivation) {
        nrfContainer.setVisibility(View.GONE);
        rvGooglePlayList.setVisibility(View.VISIBLE);
        // View properties for this screen are read from the local database by screen name and
        // handed to the adapter.
        Map<String, Map<String, String>> wallet_in_app = RoomDataBaseUtil.Companion.getVcPropertiesMapAwait("WalletInApp");
        walletInAppAdapter = new WalletInAppAdapter(getActivity(), this, wallet_in_app, samsungPayStatus, googlePayStatus, nfcWalletStatus, isNFCStatusUpdateAllowed);
        walletInAppAdapter.registerButtonListener(this);
        rvGooglePlayList.setAdapter(walletInAppAdapter);
        walletInAppAdapter.updateDataSet(dataSet);
        // Activation mode waits for the first layout of the new list before showing the result
        // dialog, so the dialog appears over the filled list; the listener removes itself so it
        // runs once.
        if (isActivation) {
            rvGooglePlayList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    hideProgressDialog();
                    showCardStatusDialog(action);
                    // Clearing the action here keeps a later activation-mode rebuild from showing
                    // the same result dialog again.
                    action = null;
                    rvGooglePlayList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * The GOOGLE provider session is created from the shared config and its status check starts at
     * once.
     */
    private void initializeGooglePushProvisioning(WalletConfig config) {
        WalletProvider walletProvider = WalletProvider.GOOGLE;
        PushSession session = walletProvider.getSession().init(activity, config);
        verifyWalletStatus(session);
    }

    private void initializeSamsungPushProvisioning(WalletConfig config) {
        WalletProvider walletProvider = WalletProvider.SAMSUNG;
        PushSession session = walletProvider.getSession().init(activity, config);
        verifyWalletStatus(session);
    }

    /**
     * The first card reference is sent as the primary card and the rest as secondary; for three
     * cards [A, B, C] that is A plus [B, C]. The credential string joins the cached security token
     * and the session cookie id with a comma.
     */
    private void verifyWalletStatus(PushSession session) {
        String primaryCard = cardRefNoList.get(0);
        List<String> secondaryCard = cardRefNoList.subList(1, cardRefNoList.size());
        session.startPush(primaryCard, secondaryCard, AppManager.getCacheManager().getInstance().getSecurityToken() + "," + NetworkCookieHandler.jSessionId, providerStatusListener(session));
    }

    /**
     * Each result of a session status check records that session's status and, except for
     * onSupported, marks its readiness flag, because only a supported provider goes on to the
     * token refresh.
     */
    private StatusListener providerStatusListener(PushSession session) {
        return new StatusListener() {
            @Override
            public void onSupported(ProvisionService service) {
                setWalletStatus("SUPPORTED", session, service);
                validateTokenStatus(service);
            }

            @Override
            public void onNotConfigured(PushSession pushSession) {
                // A not-configured session of the PushProvisionManager type is resumed with a
                // fresh listener, so its readiness flag waits for the resumed result; any other
                // session type is marked done at once.
                if (pushSession instanceof PushProvisionManager) {
                    pushSession.resumeProvision(providerStatusListener(pushSession));
                }else{
                    isSamsungStatusCheck = true;
                }
                setWalletStatus("NOT_CONFIGURED", pushSession, null);
            }

            @Override
            public void onError(String s, String s1) {
                if (session instanceof SamsungPushSession){
                    isSamsungStatusCheck = true;
                }else{
                    isGoogleStatusCheck = true;
                }
                setWalletStatus("NOT_ALLOWED", session, null);
            }


            @Override
            public void onNotAllowed(PushSession pushSession) {
                if (pushSession instanceof SamsungPushSession){
                    isSamsungStatusCheck = true;
                }else{
                    isGoogleStatusCheck = true;
                }
                setWalletStatus("NOT_ALLOWED", session, null);
            }

            @Override
            public void onNotSupported(ProvisionService service) {
                if (service instanceof SamsungPushSession) {
                    isSamsungStatusCheck = true;
                } else {
                    isGoogleStatusCheck = true;
                }
                setWalletStatus("NOT_SUPPORTED", session, null);
            }
        };
    }

    /**
     * The session type decides which provider's status and service are written; a null service
     * leaves any earlier stored service in place. Every call then re-checks all three flags, so
     * the last check to finish builds the list.
     */
    private void setWalletStatus(String status, PushSession pushSession, ProvisionService service) {
        if (pushSession instanceof PushProvisionManager) {
            this.googlePayStatus = status;
            if (service != null) {
                this.googleOperation = service;
            }
        } else if (pushSession instanceof SamsungPushSession) {
            this.samsungPayStatus = status;
            if (service != null) {
                this.samsungOperation = service;
            }

        }
        if (isSamsungStatusCheck && isGoogleStatusCheck && isNFCStatusCheck) {
            hideProgressDialog();
            initGooglePayAdapter(walletDataSourceList, false);
        }
    }

    /**
     * Asks the supported provider which cards already hold a token. Its readiness flag is set only
     * in the refresh callbacks, so the list waits for this answer.
     */
    private void validateTokenStatus(ProvisionService service) {
        String primaryCard = cardRefNoList.get(0);
        List<String> secondaryCard = cardRefNoList.subList(1, cardRefNoList.size());
        // The create listener only puts the progress dialog back up when the SDK reports success.
        service.startCreate(new CreateListener() {
            @Override
            public void onSuccess() {
                showProgressDialog();
            }
        });
        service.refreshTokens(primaryCard, secondaryCard, AppManager.getCacheManager().getInstance().getSecurityToken() + "," + NetworkCookieHandler.jSessionId, new TokenListener() {
            @Override
            public void onSuccess(List<WalletCard> list) {
                if (service instanceof PushProvisionManager) {
                    isGoogleStatusCheck = true;
                } else {
                    isSamsungStatusCheck = true;
                }
                for (WalletCard walletCard : list) {
                    for (int i = 0; i < cardRefNoList.size(); i++) {
                        if (walletCard.getCardRefNo().equals(cardRefNoList.get(i))) {
                            if (!BaseMethods.isNullOrEmptyString(walletCard.getToken())) {
                                WalletCardItem walletCardItem = walletDataSourceList.get(i);
                                if (service instanceof PushProvisionManager) { // google pay
                                    walletCardItem.setGoogleToken(walletCard.getToken());
                                } else {
                                    walletCardItem.setSamsungToken(walletCard.getToken());
                                }
                                walletDataSourceList.set(i, walletCardItem);
                            } else {
                                // A matching card with an empty token is skipped; the remaining
                                // cards and the readiness check below still run.
                                break;
                            }
                        }
                    }
                }
                if (isSamsungStatusCheck && isGoogleStatusCheck && isNFCStatusCheck) {
                    hideProgressDialog();
                    initGooglePayAdapter(walletDataSourceList, false);
                }
            }

            @Override
            public void onError(String s, String s1) {
                if (service instanceof PushProvisionManager) {
                    isGoogleStatusCheck = true;
                } else {
                    isSamsungStatusCheck = true;
                }
                if (isSamsungStatusCheck && isGoogleStatusCheck && isNFCStatusCheck) {
                    hideProgressDialog();
                    initGooglePayAdapter(walletDataSourceList, false);
                }
            }
        });
    }

    @Override
    public void addToGoogleWallet(int position, WalletCardItem cardItem) {
        // Runs only when the provider reported "SUPPORTED", because googleOperation is stored only
        // in that case; the push data is fetched for the row's token reference id.
        if (googlePayStatus.equals("SUPPORTED")) {
            showProgressDialog();
            googleOperation.fetchPushData(cardItem.getTokenRefId(), AppManager.getCacheManager().getInstance().getSecurityToken() + "," + NetworkCookieHandler.jSessionId, registerPushCardCallback(cardItem, googleOperation), registerOTPCallback());
        }
    }

    @Override
    public void addToSamsungWallet(int position, WalletCardItem cardItem) {
        // Runs only when the provider reported "SUPPORTED", because samsungOperation is stored
        // only in that case.
        if (samsungPayStatus.equals("SUPPORTED")) {
            showProgressDialog();
            samsungOperation.fetchPushData(cardItem.getTokenRefId(), AppManager.getCacheManager().getInstance().getSecurityToken() + "," + NetworkCookieHandler.jSessionId, registerPushCardCallback(cardItem, samsungOperation), registerOTPCallback());
        }
    }

    @Override
    public void addToNFCWallet(WalletCardItem cardItem) {
        // Enrolment needs a device screen lock (PIN, pattern or biometric); without one only an
        // error dialog is shown.
        if (!CommonUtils.checkSecurity(activity)) {
            showErrorDialogueBox("Device is not suitable for this application due security disable. Please enable security (PIN, Pattern or Biometric) and try again");
        } else {
            showProgressDialog();
            // ENROLLMENT is stored first so the list rebuild after the enrolment push shows the
            // enrolment result dialog.
            action = CardAction.ENROLLMENT.name();
            // The returned state is observed with the view lifecycle so it stops with the view;
            // results are handled through the enrolment listener methods rather than here.
            mcpWalletEnrollmentViewModel.startEnrollment(activity, new CardData(cardItem.getTokenRefId(), AppManager.getCacheManager().getInstance().getSecurityToken() + "," + NetworkCookieHandler.jSessionId)).observe(getViewLifecycleOwner(), new Observer<TshEnrollmentState>() {
                @Override
                public void onChanged(TshEnrollmentState tshEnrollmentState) {
                }
            });
        }
    }

    @Override
    public void deleteFromNfcWallet(int position, WalletCardItem cardItem) {
        showProgressDialog();
        // The token reference id is cached under a widget key, and DELETE becomes the pending
        // action so the rebuild after the delete shows its result dialog.
        CacheManager.getInstance().addWidgetData("$pushNotificationCardNumber$", cardItem.getTokenRefId());
        action = CardAction.DELETE.name();
        mcpWalletEnrollmentViewModel.deleteEnrolledCard(activity, cardItem.getCardId());
    }

    @Override
    public void deleteFromGoogleWallet(int position, WalletCardItem cardItem) {
        // Uses the same push-card and OTP callbacks as adding, so a delete also updates the row's
        // token through registerPushCardCallback.
        if (googlePayStatus.equals("SUPPORTED")) {
            showProgressDialog();
            googleOperation.deleteCard(cardItem.getTokenRefId(), AppManager.getCacheManager().getInstance().getSecurityToken() + "," + NetworkCookieHandler.jSessionId, registerPushCardCallback(cardItem, googleOperation), registerOTPCallback());
        }
    }

    //    To allow suspend, resume
    public void openCardStatusSelector(WalletCardItem cardItem) {
        KeyValuePair currentData = null;
        // The card's token reference id is cached and its id kept, so the confirm click in
        // onButtonClick acts on this card.
        CacheManager.getInstance().addWidgetData("$pushNotificationCardNumber$", cardItem.getTokenRefId());
        currentCardId = cardItem.getCardId();
        List<KeyValuePair> dataList = new ArrayList<>();
        dataList.add(new KeyValuePair("ACTIVE", "Active"));
        dataList.add(new KeyValuePair("SUSPENDED", "Suspended"));
        CardStatusSelector cardStatusSelector = new CardStatusSelector(this, dataList, this::onDataSelected);
        // The current status is preselected only for "ACTIVE" or "SUSPENDED"; any other status,
        // such as "NA", leaves no selection.
        if ("ACTIVE".equals(cardItem.getCardStatus())) {
            currentData = new KeyValuePair("ACTIVE", "Active");
        }
        if ("SUSPENDED".equals(cardItem.getCardStatus())) {
            currentData = new KeyValuePair("SUSPENDED", "Suspended");
        }
        cardStatusSelector.setSelectedStatus(currentData);
        showBottomDialogWithBlurredBackground(getChildFragmentManager(), cardStatusSelector);
    }

    /**
     * Connects the provider's OTP verification steps to this module's screens, passing callbacks
     * through shared container data for the next screen to use.
     */
    private ProvisionListener registerOTPCallback() {
        return new ProvisionListener() {

            @Override
            public void onMessage(String s) {
                hideProgressDialog();
                showErrorDialogueBox(s);
            }

            // Channel options and the channel callback are shared before goNext, and isFirst true
            // tells the next screen this is its first entry.
            @Override
            public void onCardCallback(CardCallback callback) {
                hideProgressDialog();
                moduleContainerCallback.addSharedDataObj("channels", ChannelOption.Option);
                moduleContainerCallback.addSharedDataObj("selectOTPChannelCallback", callback);
                moduleContainerCallback.addSharedDataObj("isFirst", true);
                moduleContainerCallback.goNext();
            }

            @Override
            public void onRequest(VoidCallback callback) {
                // The enable-button callback is handed over only when the OTP verification screen
                // is the current fragment; otherwise it is dropped.
                if (moduleContainerCallback.getCurrentFragment() != null) {
                    if (((BaseFragment) moduleContainerCallback.getCurrentFragment()).vc_id.equals(WalletInAppOTPVerification.class.getSimpleName())) {
                        ((WalletInAppOTPVerification) moduleContainerCallback.getCurrentFragment()).setEnableButtonCallback(callback);
                    }
                }
            }

            @Override
            public void onDone() {

            }

            @Override
            public void onProvisionData(MessageCallback messageCallback, String maskedEmailAddress, String maskedMobileNumber, String ver_length, ChannelOption channel_or_option) {
                hideProgressDialog();
                moduleContainerCallback.addSharedDataObj("channels", channel_or_option);
                moduleContainerCallback.addData("verCodeLength", ver_length);
                moduleContainerCallback.addData("maskedEmailAddress", maskedEmailAddress);
                moduleContainerCallback.addData("maskedMobileNumber", maskedMobileNumber);
                moduleContainerCallback.addSharedDataObj("otpCodeCallback", messageCallback);
                // On the OTP screen already, the new data is marked as a repeat (isFirst false)
                // and the screen's menu visibility is set again so it reloads; from any other
                // screen the flow moves forward.
                if (((BaseFragment) moduleContainerCallback.getCurrentFragment()).vc_id.equals(WalletInAppOTPVerification.class.getSimpleName())) {
                    moduleContainerCallback.addSharedDataObj("isFirst", false);
                    moduleContainerCallback.getCurrentFragment().setMenuVisibility(true);
                } else {
                    moduleContainerCallback.goNext();
                }
            }

            @Override
            public void onTimeout(long l) {

            }

            @Override
            public void onFailure(String s, String s1) {
                hideProgressDialog();
                showErrorDialogueBox(s1);
            }
        };
    }

    /**
     * On success the returned token is written to the row for the provider named by the
     * operation's type, and the adapter is refreshed with the whole list.
     */
    private ErrorListener registerPushCardCallback(WalletCardItem cardItem, ProvisionService operation) {

        return new ErrorListener() {
            @Override
            public void onSuccess(String token) {
                hideProgressDialog();
                if (operation instanceof PushProvisionManager) {
                    cardItem.setGoogleToken(token);
                    // The success dialog depends on the "ShwInAppSuccsAlrt" app property being
                    // "Y"; for this provider it is also skipped when the token is "1".
                    if ("Y".equals(CacheManager.getInstance().getAppProperties().get("ShwInAppSuccsAlrt"))) {
                        if (!token.equals("1")) {
                            moduleContainerCallback.showDialogVC("GoogleWalletSuccessDialogue", null);
                        }
                    }
                } else {
                    cardItem.setSamsungToken(token);
                    if ("Y".equals(CacheManager.getInstance().getAppProperties().get("ShwInAppSuccsAlrt"))) {
                        moduleContainerCallback.showDialogVC("SamsungWalletSuccessDialogue", null);
                    }
                }
                // The row is found again by indexOf, so the list lookup depends on the row's
                // equals matching this item.
                int index = walletDataSourceList.indexOf(cardItem);
                walletDataSourceList.set(index, cardItem);
                walletInAppAdapter.updateDataSet(walletDataSourceList);
            }

            @Override
            public void onError(String s, String s1) {
                hideProgressDialog();
                showErrorDialogueBox(s1);
            }
        };
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Parent navigation is updated only when this screen becomes visible, not when it is
        // hidden.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(activity, WalletInApp.class.getSimpleName());
        }
    }

    @Override
    public void onTextChange(String text) {

    }

    @Override
    public void proceedWithPayment(String contactless, Context context) {
        if (!CommonUtils.checkSecurity(activity)) {
            showErrorDialogueBox("Device is not suitable for this application due security disable. Please enable security (PIN, Pattern or Biometric) and try again");
        } else {
            WalletInApp obj = this;
            mcpWalletEnrollmentViewModel.invokePayment(contactless, context, () -> {
                obj.refreshCardList();
            });
        }
    }

    @Override
    public void onEnrollmentComplete() {

    }

    @Override
    public void onEnrollmentError(@NonNull String status) {
        // the failed enrolment leaves no result dialog pending for the next list rebuild
        action = null;
        hideProgressDialog();
        showErrorDialogueBox(status);
    }

    @Override
    public void isCardActivationRequired() {

    }

    @Override
    public void isVerificationRequired(@NonNull String[] verificationTypes) {

    }

    @Override
    public void onDataSelected(KeyValuePair value) {
        // Any key other than "SUSPENDED" is treated as activation, and the text for the
        // confirmation dialog is placed in widget data under the data-source key before it opens.
        if (value.getKey().equals("SUSPENDED")) {
            action = CardAction.SUSPEND.name();
            CacheManager.getInstance().getWidgetData().put(STATUS_CHANGE_DATA_SOURCE, BaseMethods.getMessages(activity, "13562"));

        } else {
            action = CardAction.ACTIVE.name();
            CacheManager.getInstance().getWidgetData().put(STATUS_CHANGE_DATA_SOURCE, BaseMethods.getMessages(activity, "13561"));

        }
        // change status dialog , 2 states
        moduleContainerCallback.showDialogVC(STATUS_CHANGE_VC_ID, this);
    }

    /**
     * Progress is shown first and hidden again for any button other than confirm; confirm suspends
     * or activates the card chosen in openCardStatusSelector, depending on the pending action.
     */
    @Override
    public void onButtonClick(String vc_id_fired_from, String label) {
        showProgressDialog();
        if (BTN_CONFIRM.equalsIgnoreCase(vc_id_fired_from)) {
            if (CardAction.SUSPEND.name().equals(action)) {
                mcpWalletEnrollmentViewModel.suspendEnrolledCard(activity, currentCardId);
            } else {
                mcpWalletEnrollmentViewModel.activateEnrolledCard(activity, currentCardId);
            }
        } else {
            hideProgressDialog();
        }
    }

    // Check if card is enrolled
    private void getCardsForNFCWallet() {
        // Observed with the fragment itself as lifecycle owner, and called again on each enrolment
        // or card-status push, so this callback can run many times during the fragment's life.
        mcpWalletEnrollmentViewModel.getAlreadyEnrolledCards(activity).observe(this,
                new Observer<List<Card>>() {
                    @Override
                    public void onChanged(List<Card> cardList) {
                        // The NFC check counts as done once any enrolled-card answer arrives, even
                        // an empty one.
                        isNFCStatusCheck = true;
                        if (cardList != null && !cardList.isEmpty()) {
                            // A row matched by one enrolled card keeps its status when a later
                            // enrolled card does not match it.
                            Set<Integer> matchedRows = new HashSet<>();
                            // Rows are matched by last four digits; a matched row gets the card
                            // id, state name and PAN last four, and the card is also made the
                            // default enrolled card.
                            for (Card card : cardList) {
                                for (int i = 0; i < cardRefNoList.size(); i++) {
                                    WalletCardItem item = walletDataSourceList.get(i);
                                    if ((card.getCardLastFour().equals(item.getCardLastFour()))) {
                                        matchedRows.add(i);
                                        item.setCardId(card.getCardId());
                                        item.setCardStatus(card.getCardStates().name());
                                        item.setPanLastFour(card.getPanLastFour());
                                        walletDataSourceList.set(i, item);
                                        mcpWalletEnrollmentViewModel.makeDefaultEnrolledCard(activity, card.getCardId());
                                        //Refresh
                                        if (isNFCStatusUpdateAllowed) {
                                            CardWrapper cardWrapper = new CardWrapper(card.getCardId());
                                            // Keys are replenished only when the SDK decides they
                                            // are needed, for each matched enrolled card.
                                            cardWrapper.replenishKeysIfNeeded(false);
                                        }
                                    } else if (!matchedRows.contains(i)) {
                                        item.setCardStatus("NA");
                                    }
                                    walletDataSourceList.set(i, item);
                                }
                            }
                            if (isSamsungStatusCheck && isGoogleStatusCheck && isNFCStatusCheck && !isAlreadyWaiting) {
                                isAlreadyWaiting = true;
                                // The rebuild waits 500 ms and runs in activation mode, so a
                                // pending action's dialog is shown after the update.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initGooglePayAdapter(walletDataSourceList, true);
                                        isAlreadyWaiting = false;
                                    }
                                }, 500);
                            }
                        } else {
                            // With no enrolled cards, every row gets status "NA". The list is then
                            // built, and a pending action's dialog (the last card deleted) shows.
                            if (isSamsungStatusCheck && isGoogleStatusCheck && isNFCStatusCheck) {
                                for (int i = 0; i < cardRefNoList.size(); i++) {
                                    WalletCardItem item = walletDataSourceList.get(i);
                                    item.setCardStatus("NA");
                                    walletDataSourceList.set(i, item);
                                }
                                hideProgressDialog();
                                initGooglePayAdapter(walletDataSourceList, true);
                            }
                        }
                    }
                });
    }

    /**
     * A null or empty action shows nothing; each action maps to its own message id, and an unknown
     * action name gives a dialog with no text set.
     */
    private void showCardStatusDialog(String cardAction) {
        if (!BaseMethods.isNullOrEmptyString(cardAction)) {
            NFCSuccessDialog dialog = new NFCSuccessDialog(activity, this);
            if (CardAction.ENROLLMENT.name().equals(cardAction)) {
                dialog.setText(BaseMethods.getMessages(activity, "13518"));
            } else if (CardAction.DELETE.name().equals(cardAction)) {
                dialog.setText(BaseMethods.getMessages(activity, "13519"));
            } else if (CardAction.SUSPEND.name().equals(cardAction)) {
                dialog.setText(BaseMethods.getMessages(activity, "13520"));
            } else if (CardAction.ACTIVE.name().equals(cardAction)) {
                dialog.setText(BaseMethods.getMessages(activity, "13521"));
            }
            showDialogWithBlurredBackground(dialog);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, and it is shown only while the activity
     * exists and is not finishing.
     */
    private void showErrorDialogueBox(String err) {

        GenericErrorDialog errorDialog = new GenericErrorDialog(activity, err);
        errorDialog.setCancelable(false);
        if (errorDialog.getWindow() != null) {
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (activity != null && !activity.isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Sets the NFC status and decides whether the NFC readiness flag is set at once (not allowed
     * or not supported) or only after the enrolled cards are read.
     */
    private void validateNFCSupport() {
        if (BaseMethods.isNullOrEmptyString(encEnableNFCWallet) || !"Y".equalsIgnoreCase(encEnableNFCWallet)) {
            nfcWalletStatus = "NOT_ALLOWED";
            isNFCStatusCheck = true;
            return;
        } else {
            if (mcpWalletEnrollmentViewModel.checkNFCSupport(activity)) {
                nfcWalletStatus = "SUPPORTED";
            } else {
                nfcWalletStatus = "NOT_SUPPORTED";
                isNFCStatusCheck = true;
                return;
            }
        }
        // The flag is reset before the delegate is installed, so an earlier push does not stop
        // this direct query; if the delegate fires first, that query is skipped.
        isPushReceived = false;
        FcmService.getFcmService().setCardStatusDelegate(status -> {
            isPushReceived = true;
            getCardsForNFCWallet();
        });
        if (!isPushReceived) {
            getCardsForNFCWallet();
        }
    }

    @Override
    public void onEnrollmentPushReceived() {
        // Re-reading the enrolled cards rebuilds the list in activation mode, which shows the
        // result dialog for the pending action.
        getCardsForNFCWallet();
    }

    @Override
    public void onPayloadError(@NonNull String pushProcessResumedStatus) {
        // A failed push payload drops the pending action, so no result dialog is shown for it.
        action = null;
        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onActivityCreated is released here; it is null only if that
        // step never ran.
        if (broadcastReceiver != null) {
            mcpWalletEnrollmentViewModel.unRegisterPushBroadcast(broadcastReceiver);
        }
    }
}
