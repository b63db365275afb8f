package com.i2c.mobile.base.networking.callback;

import android.app.Activity;
import android.content.Context;

import com.i2c.mobile.base.dialog.GenericErrorDialog;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the server envelope of a call. T is the whole {@code ServerResponse<X>}.
 * <ul>
 * <li>responseCode "00" ({@link ResponseCodes#SUCCESS}): {@link #onSuccess(Object)} with the body;</li>
 * <li>any other responseCode: {@link #onFailure(ResponseCodes)} with that code and the server's
 * responseDesc as description;</li>
 * <li>an HTTP error or an empty body: {@link #onFailure(ResponseCodes)} with
 * {@link ResponseCodes#SERVER_ERROR};</li>
 * <li>no answer at all (no connection, timeout): {@link #onFailure(ResponseCodes)} with
 * {@link ResponseCodes#CONNECTION_ERROR}.</li>
 * </ul>
 * Every failure thus goes onFailure(code) -> onError(code) -> showFailureError(code) -> an error
 * dialog with the description, and a screen overrides the step it needs (most hide their progress
 * in onError after super.onError, some replace showFailureError to show their own dialog).
 */
public abstract class RetrofitCallback<T> implements Callback<T> {
    private static final String TAG = "RetrofitCallback";

    private final Context callbackContext;
    /** Free tag a caller may attach to the call (e.g. which request this is). */
    private String tag;

    public RetrofitCallback(Context context) {
        this.callbackContext = context;
    }

    protected abstract void onSuccess(T response);

    /** Any failure; by default passed on to {@link #onError(ResponseCodes)}. */
    public void onFailure(ResponseCodes responseCode) {
        onError(responseCode);
    }

    /** By default shows the error with {@link #showFailureError(ResponseCodes)}. */
    protected void onError(ResponseCodes responseCode) {
        showFailureError(responseCode);
    }

    /** Shows the code's description in an error dialog while the activity is alive. */
    public void showFailureError(ResponseCodes responseCode) {
        String message = responseCode != null ? responseCode.getDescription() : null;
        if (message == null || message.isEmpty()) {
            message = ResponseCodes.SERVER_ERROR.getDescription();
        }
        if (callbackContext instanceof Activity && !((Activity) callbackContext).isFinishing()) {
            new GenericErrorDialog(callbackContext, message).show();
        } else {
            Logger.e(TAG, message);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (!response.isSuccessful() || body == null) {
            onFailure(ResponseCodes.SERVER_ERROR.withDescription(null));
            return;
        }
        if (body instanceof ServerResponse) {
            ServerResponse<?> serverResponse = (ServerResponse<?>) body;
            if (!ResponseCodes.SUCCESS.getCode().equals(serverResponse.getResponseCode())) {
                onFailure(new ResponseCodes(serverResponse.getResponseCode(),
                        serverResponse.getResponseDescription()));
                return;
            }
        }
        onSuccess(body);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Logger.e(TAG, String.valueOf(t));
        onFailure(ResponseCodes.CONNECTION_ERROR.withDescription(null));
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
