/*
 * Runs the two-step one-time-code screen of a push provisioning. showStep reads shared data to
 * decide whether the channel buttons or the code entry are visible. Each button hands its result
 * to a callback object that WalletInApp placed in the module's shared data. The resend button is
 * tied to enableButtonCallback: setEnableButtonCallback stores it and enables the button, and
 * resend uses it up once. Views are found only in onActivityCreated, so setMenuVisibility and
 * setEnableButtonCallback check for them before touching them.
 */
package com.i2c.mcpcc.appprovisioning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.GenericErrorDialog;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.DefaultInputWidget;

import app.verify.ChannelOption;
import app.verify.ChannelType;
import wallet.push.callback.ProvisionListener;

/**
 * The one-time code of a push provisioning, from the module's shared data that WalletInApp puts:
 * first, when the channels are "Option" (isFirst), the user picks SMS or email
 * (selectOTPChannelCallback); then the code sent to maskedEmailAddress / maskedMobileNumber, of
 * verCodeLength digits, goes to otpCodeCallback. Resending is offered once the code's time is up.
 * The dialog of the push's result closes this screen.
 */
public class WalletInAppOTPVerification extends MCPBaseFragment {
    /**
     * Held only while a resend is allowed: set by setEnableButtonCallback, cleared by resend; the
     * resend button's enabled state follows it.
     */
    private ProvisionListener.VoidCallback enableButtonCallback;
    private BaseWidgetView lblOtpInfo;
    private BaseWidgetView btnOtpSms;
    private BaseWidgetView btnOtpEmail;
    private BaseWidgetView etOtpCode;
    private BaseWidgetView btnOtpVerify;
    private BaseWidgetView btnOtpResend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = WalletInAppOTPVerification.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_wallet_in_app_otp, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lblOtpInfo = contentView.findViewById(R.id.lblOtpInfo);
        btnOtpSms = contentView.findViewById(R.id.btnOtpSms);
        btnOtpEmail = contentView.findViewById(R.id.btnOtpEmail);
        etOtpCode = contentView.findViewById(R.id.etOtpCode);
        btnOtpVerify = contentView.findViewById(R.id.btnOtpVerify);
        btnOtpResend = contentView.findViewById(R.id.btnOtpResend);
        button(btnOtpSms).setOnClickListener(v -> sendTo(ChannelType.SMS));
        button(btnOtpEmail).setOnClickListener(v -> sendTo(ChannelType.EMAIL));
        button(btnOtpVerify).setOnClickListener(v -> verify());
        button(btnOtpResend).setOnClickListener(v -> resend());
        showStep();
    }

    private static ButtonWidget button(BaseWidgetView view) {
        return (ButtonWidget) view.getWidgetView();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The views are found in onActivityCreated, and setMenuVisibility can run before that, so
        // a non-null lblOtpInfo shows they exist; each later showing, such as a jumpTo back here,
        // redraws the step.
        if (menuVisible && lblOtpInfo != null) {
            showStep();
        }
    }

    /** The channel choice, or the code's entry. */
    private void showStep() {
        // The channel buttons show only when isFirst is exactly Boolean.TRUE and channels is
        // ChannelOption.Option; a null or false isFirst, or any other channel option, goes
        // straight to code entry.
        boolean chooseChannel = Boolean.TRUE.equals(moduleContainerCallback.getSharedObjData("isFirst"))
                && moduleContainerCallback.getSharedObjData("channels") == ChannelOption.Option;
        int channelViews = chooseChannel ? View.VISIBLE : View.GONE;
        int codeViews = chooseChannel ? View.GONE : View.VISIBLE;
        btnOtpSms.setVisibility(channelViews);
        btnOtpEmail.setVisibility(channelViews);
        etOtpCode.setVisibility(codeViews);
        btnOtpVerify.setVisibility(codeViews);
        btnOtpResend.setVisibility(codeViews);
        // Re-applied on each showing so the resend button matches whether a callback is held.
        button(btnOtpResend).setEnable(enableButtonCallback != null);
        CacheManager.getInstance().addWidgetData("maskedEmailAddress", moduleContainerCallback.getData("maskedEmailAddress"));
        CacheManager.getInstance().addWidgetData("maskedMobileNumber", moduleContainerCallback.getData("maskedMobileNumber"));
        lblOtpInfo.updateWidgetProperties(PropertyId.TEXT.getPropertyId(), chooseChannel ? "13530" : "13531");
        lblOtpInfo.redrawWidget();
        if (!chooseChannel) {
            // MAX_LENGTH comes from verCodeLength, the same value verify checks the length
            // against.
            etOtpCode.updateWidgetProperties(PropertyId.MAX_LENGTH.getPropertyId(), moduleContainerCallback.getData("verCodeLength"));
            etOtpCode.redrawWidget();
        }
    }

    private void sendTo(ChannelType channel) {
        showProgressDialog();
        ((ProvisionListener.CardCallback) moduleContainerCallback.getSharedObjData("selectOTPChannelCallback")).onResult(channel);
    }

    private void verify() {
        String code = ((DefaultInputWidget) etOtpCode.getWidgetView()).getText();
        // The length is compared as text: with verCodeLength "6", a 5-digit entry gives "5" and
        // shows the error dialog; if verCodeLength is missing, no entry passes.
        if (code == null || !String.valueOf(code.length()).equals(moduleContainerCallback.getData("verCodeLength"))) {
            new GenericErrorDialog(activity, BaseMethods.getMessages(activity, "13532")).show();
            return;
        }
        // The progress dialog stays up after the code is handed on; this method does not hide it.
        showProgressDialog();
        ((ProvisionListener.MessageCallback) moduleContainerCallback.getSharedObjData("otpCodeCallback")).onText(code);
    }

    private void resend() {
        // The field is cleared and the button disabled before run, so a second tap cannot fire the
        // same callback, and a new callback stored while run executes is not wiped out afterwards.
        ProvisionListener.VoidCallback callback = enableButtonCallback;
        enableButtonCallback = null;
        button(btnOtpResend).setEnable(false);
        callback.run();
    }

    /** The code's time is up: the callback sends a new code. */
    public void setEnableButtonCallback(ProvisionListener.VoidCallback callback) {
        enableButtonCallback = callback;
        // This can be called before onActivityCreated finds the button; showStep later enables it
        // from the stored callback.
        if (btnOtpResend != null) {
            button(btnOtpResend).setEnable(true);
        }
    }

    /** The push's result was shown (success dialog closed): back to the wallet list. */
    @Override
    public void onDialogDismissed() {
        moduleContainerCallback.goPrev();
    }
}
