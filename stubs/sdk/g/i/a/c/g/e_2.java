// Stand-in for Google Play services' TapAndPayClient (com.google.android.gms.tapandpay.TapAndPayClient),
// named as the app's shrunk build has it: g.i.a.c.g.e_2, with a() listTokens(), b() getActiveWalletId(),
// j() getStableHardwareId(), i() registerDataChangedListener(); its Task has b() addOnCompleteListener,
// r() isSuccessful, n() getResult, m() getException.
// There is no Google wallet here: this stand-in keeps one in memory per device id. It starts with no
// active wallet (status 15002, as Google answers then); creating a wallet, adding, verifying and
// deleting a card each ask the user in a dialog, and only what the user accepts changes the wallet.
// A card added takes as its issuer token id the opaque payment card that the issuer's server gave
// for it (the stub server makes that its own token reference), as the network would tell it.
package g.i.a.c.g;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.TokenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class e_2 {
    /** TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET. */
    public static final int NO_ACTIVE_WALLET = 15002;
    private static final Map<String, e_2> WALLETS = new HashMap<>();

    private final String hardwareId;
    private String activeWalletId;
    private final List<TokenInfo> tokens = new ArrayList<>();
    private final List<g.i.a.c.g.d.a> listeners = new ArrayList<>();

    private e_2(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    /** The wallet of this device (TapAndPay.getClient). */
    public static synchronized e_2 forDevice(String deviceId) {
        String key = deviceId == null ? "" : deviceId;
        e_2 client = WALLETS.get(key);
        if (client == null) {
            client = new e_2(key);
            WALLETS.put(key, client);
        }
        return client;
    }

    /** A finished task (com.google.android.gms.tasks.Task). */
    public static final class Task<T> {
        private final T result;
        private final Exception exception;

        Task(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        public Task<T> b(OnComplete<T> listener) {
            listener.a(this);
            return this;
        }

        public boolean r() {
            return exception == null;
        }

        public T n() {
            return result;
        }

        public Exception m() {
            return exception;
        }
    }

    /** OnCompleteListener. */
    public interface OnComplete<T> {
        void a(Task<T> task);
    }

    /** What the user answered in the wallet's dialog, and the wallet's value for it. */
    public interface UserResult {
        void onResult(boolean accepted, String value);
    }

    public Task<List<TokenInfo>> a() {
        if (activeWalletId == null)
            return new Task<>(null, new ApiException(new Status(NO_ACTIVE_WALLET, "No active wallet")));
        return new Task<>(new ArrayList<>(tokens), null);
    }

    public Task<String> b() {
        if (activeWalletId == null)
            return new Task<>(null, new ApiException(new Status(NO_ACTIVE_WALLET, "No active wallet")));
        return new Task<>(activeWalletId, null);
    }

    public Task<String> j() {
        return new Task<>(hardwareId, null);
    }

    public void i(g.i.a.c.g.d.a listener) {
        listeners.add(listener);
    }

    private void changed() {
        for (g.i.a.c.g.d.a listener : new ArrayList<>(listeners))
            listener.a();
    }

    /** The question shows once the asking activity is on screen (it may ask from onCreate). */
    private static void ask(Activity activity, String message, Runnable onYes, UserResult result) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("Google Pay")
                .setMessage(message)
                .setPositiveButton("Continue", (d, w) -> onYes.run())
                .setNegativeButton("Cancel", (d, w) -> result.onResult(false, null))
                .setOnCancelListener(d -> result.onResult(false, null));
        activity.getWindow().getDecorView().post(dialog::show);
    }

    /** createWallet: the value is the new wallet's id. */
    public void createWallet(Activity activity, UserResult result) {
        ask(activity, "Create a Google Pay wallet on this device?", () -> {
            activeWalletId = UUID.randomUUID().toString();
            result.onResult(true, activeWalletId);
            changed();
        }, result);
    }

    /** pushTokenize: the value is the new token's issuer token id. */
    public void pushTokenize(Activity activity, String opaquePaymentCard, String displayName, String lastFour,
                             int network, int tokenServiceProvider, UserResult result) {
        if (activeWalletId == null || opaquePaymentCard == null || opaquePaymentCard.isEmpty()) {
            result.onResult(false, null);
            return;
        }
        ask(activity, "Add " + displayName + " (\u2022\u2022\u2022\u2022 " + lastFour + ") to Google Pay?", () -> {
            TokenInfo token = new TokenInfo(opaquePaymentCard, lastFour, displayName, "",
                    tokenServiceProvider, network, TokenInfo.TOKEN_STATE_ACTIVE);
            tokens.add(token);
            result.onResult(true, token.Y0());
            changed();
        }, result);
    }

    private TokenInfo find(String issuerTokenId) {
        for (TokenInfo token : tokens)
            if (token.Y0().equals(issuerTokenId))
                return token;
        return null;
    }

    /** tokenize: verifies a token that needs identity verification; the value is its id. */
    public void tokenize(Activity activity, String issuerTokenId, UserResult result) {
        TokenInfo token = find(issuerTokenId);
        if (token == null) {
            result.onResult(false, null);
            return;
        }
        ask(activity, "Verify the card \u2022\u2022\u2022\u2022 " + token.W0() + " for Google Pay?", () -> {
            token.setState(TokenInfo.TOKEN_STATE_ACTIVE);
            result.onResult(true, issuerTokenId);
            changed();
        }, result);
    }

    /** requestDeleteToken: the value is the removed token's id. */
    public void requestDeleteToken(Activity activity, String issuerTokenId, UserResult result) {
        TokenInfo token = find(issuerTokenId);
        if (token == null) {
            result.onResult(false, null);
            return;
        }
        ask(activity, "Remove the card \u2022\u2022\u2022\u2022 " + token.W0() + " from Google Pay?", () -> {
            tokens.remove(token);
            result.onResult(true, issuerTokenId);
            changed();
        }, result);
    }
}
