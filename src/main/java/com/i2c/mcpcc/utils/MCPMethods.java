package com.i2c.mcpcc.utils;

import android.app.Activity;
import android.content.Intent;

import com.i2c.mcpcc.activity.MCPSecureActivity;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mobile.base.fragment.BaseFragment;

/** App-wide steps of the sign-in flow. */
public final class MCPMethods {

    private static boolean loginPending;

    private MCPMethods() {
    }

    /** True when the next start should go straight to the Login screen (set e.g. after sign-out). */
    public static boolean isLoginPending() {
        return loginPending;
    }

    public static void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    /** A property of the screen's own vc (properties[vc][vc][key]); null when not configured. */
    public static String getWidgetProperty(com.i2c.mobile.base.fragment.BaseFragment fragment, String key) {
        java.util.Map<String, String> own = fragment.appWidgetsProperties.get(fragment.vc_id);
        return own == null ? null : own.get(key);
    }

    /**
     * After sign-in or a finished setup step: opens the module of the next step the sign-in asked
     * for (the top login setup flag) over the fragment, or home when no step is left.
     */
    public static void continueLoginSetupFlow(Activity activity, BaseFragment fragment) {
        if (Methods.isLoginSetupFlow()) {
            fragment.addFragmentOnTop(ServiceLocator.getInstance().getLoginSetupFlags().getFlagsList().get(0).getTaskId());
        } else {
            navigateToHomeScreen(activity);
        }
    }

    /** Puts the text on the clipboard, labelled with the task it was copied in. */
    public static void copyToClipBoard(String text, Activity activity, String taskId) {
        if (activity == null || text == null) {
            return;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(taskId, text));
    }

    /** The two cards' available balances added up, with the first card's currency symbol ("$1250.75"). */
    public static String getMergedBalance(com.i2c.mcpcc.model.CardDao first, com.i2c.mcpcc.model.CardDao second) {
        java.math.BigDecimal sum = new java.math.BigDecimal(first.getAvailableBalance().trim())
                .add(new java.math.BigDecimal(second.getAvailableBalance().trim()));
        return (first.getCurrencySymbol() == null ? "" : first.getCurrencySymbol()) + sum.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** The vc id of the screen after vcId in a flow the server lists (skipped screens passed over); null after the last. */
    public static String getNextScreenVcId(java.util.List<? extends com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList> screens, String vcId) {
        return getScreenVcIdBeside(screens, vcId, 1);
    }

    /** The vc id of the screen before vcId in a flow the server lists (skipped screens passed over); null before the first. */
    public static String getPreviousScreenVcId(java.util.List<? extends com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList> screens, String vcId) {
        return getScreenVcIdBeside(screens, vcId, -1);
    }

    private static String getScreenVcIdBeside(java.util.List<? extends com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList> screens, String vcId, int step) {
        if (screens == null) {
            return null;
        }
        for (int i = 0; i < screens.size(); i++) {
            if (screens.get(i).getVCName().equalsIgnoreCase(vcId)) {
                for (int j = i + step; j >= 0 && j < screens.size(); j += step) {
                    if (!screens.get(j).isSkipScreen()) {
                        return screens.get(j).getVCName();
                    }
                }
                return null;
            }
        }
        return null;
    }

    /** Opens the signed-in area (home) and closes the pre-login activity. */
    public static void navigateToHomeScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof MCPSecureActivity) {
            ((MCPSecureActivity) activity).goToHome();
            return;
        }
        Intent intent = new Intent(activity, MCPSecureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The disputed transactions as request fields: disputeReqObj.transactions[i].transId / disputeAmount. */
    public static java.util.Map<String, String> getTransactionParams(java.util.List<com.i2c.mcpcc.transactionhistory.model.TransactionHistory> transactions) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < transactions.size(); i++) {
            String prefix = "disputeReqObj.transactions[" + i + "].";
            params.put(prefix + "transId", transactions.get(i).getTransId());
            String amount = transactions.get(i).getDisputeAmount() != null ? transactions.get(i).getDisputeAmount() : transactions.get(i).getAmount();
            if (amount != null) params.put(prefix + "disputeAmount", amount);
        }
        return params;
    }

    /** As getTransactionParams, as parts of that media type; the attachments go into parts. */
    public static java.util.Map<String, okhttp3.RequestBody> getTransactionParts(com.i2c.mcpcc.fragment.MCPBaseFragment fragment, java.util.List<okhttp3.MultipartBody.Part> parts,
                                                                                 java.util.List<com.i2c.mcpcc.transactionhistory.model.TransactionHistory> transactions,
                                                                                 java.util.List<okhttp3.MultipartBody.Part> attachments, String mediaType) {
        if (attachments != null) parts.addAll(attachments);
        return toParts(getTransactionParams(transactions), mediaType);
    }

    /** The card usage answers (question key -> answer) as parts disputeReqObj.cardUsage.&lt;key&gt;. */
    public static java.util.Map<String, okhttp3.RequestBody> getCardUsageParams(java.util.List<com.i2c.mobile.base.model.KeyValuePair> answers, String mediaType) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (com.i2c.mobile.base.model.KeyValuePair answer : answers) {
            params.put("disputeReqObj.cardUsage." + answer.getKey(), answer.getValue());
        }
        return toParts(params, mediaType);
    }

    private static java.util.Map<String, okhttp3.RequestBody> toParts(java.util.Map<String, String> params, String mediaType) {
        java.util.Map<String, okhttp3.RequestBody> parts = new java.util.HashMap<>();
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            parts.put(e.getKey(), okhttp3.RequestBody.create(e.getValue(), okhttp3.MediaType.get(mediaType)));
        }
        return parts;
    }
}
