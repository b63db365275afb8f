package com.i2c.mobile.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;

import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.networking.response.ResponseCodes;

/** The standard error popups. */
public final class DialogManager {

    private DialogManager() {
    }

    /** Shows the description of a response code (the server's message) in an error popup. */
    public static void showDialog(Context context, ResponseCodes code) {
        if (code != null) {
            show(context, new GenericErrorDialog(context, code.getDescription()));
        }
    }

    /** Shows message; onClick runs when its button is tapped, then the popup closes. */
    public static void showDialog(Context context, String message, View.OnClickListener onClick) {
        GenericErrorDialog dialog = new GenericErrorDialog(context, message);
        dialog.setOnButtonClick(onClick);
        show(context, dialog);
    }

    /** Shows message (or the code's description when message is null); onDismiss runs when it closes. */
    public static void genericErrorDialog(Context context, ResponseCodes code, String message, Runnable onDismiss) {
        String text = message != null ? message : (code != null ? code.getDescription() : null);
        show(context, new GenericErrorDialog(context, text, () -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        }));
    }

    /** Shows an HTML message (title, when given, above it). */
    public static void genericHtmlErrorDialog(Context context, String title, String htmlMessage) {
        String html = (title != null ? "<b>" + title + "</b><br/>" : "") + (htmlMessage != null ? htmlMessage : "");
        show(context, new GenericErrorDialog(context, Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString()));
    }

    private static void show(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.setCancelable(false);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showBlurredDialog(dialog);
        } else if (context != null) {
            dialog.show();
        }
    }
}
