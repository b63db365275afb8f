package app.sdk.core.provision;

import android.content.Context;
import android.content.pm.PackageManager;

import app.sdk.core.provision.listener.CreateListener;
import app.sdk.core.provision.listener.ErrorListener;
import app.sdk.core.provision.listener.StatusListener;
import app.sdk.core.provision.listener.TokenListener;
import app.sdk.core.provision.model.WalletConfig;
import wallet.push.callback.ProvisionListener;
import wallet.push.provision.ProvisionService;
import wallet.push.provision.PushSession;

import java.util.List;

/**
 * Samsung Pay session. Pushing to Samsung Pay needs the Samsung Pay app and Samsung's partner SDK;
 * this build carries no Samsung SDK, so the session reports Samsung Pay as not supported when its
 * app is absent and as an error otherwise. It never reports a card as pushed.
 */
public class SamsungPushSession implements PushSession, ProvisionService {
    static final String SAMSUNG_PAY_PACKAGE = "com.samsung.android.spay";
    private static final String NO_SDK = "Samsung Pay is not available in this build";
    private Context context;

    @Override
    public PushSession init(Context context, WalletConfig walletConfig) {
        this.context = context;
        return this;
    }

    private boolean isSamsungPayInstalled() {
        try {
            context.getPackageManager().getPackageInfo(SAMSUNG_PAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void startPush(String cardId, List<String> deletedCards, String authToken, StatusListener listener) {
        if (isSamsungPayInstalled())
            listener.onError("SPAY", NO_SDK);
        else
            listener.onNotSupported(this);
    }

    @Override
    public void resumeProvision(StatusListener listener) {
        listener.onNotSupported(this);
    }

    @Override
    public void fetchPushData(String cardRefNo, String authToken, ErrorListener listener, ProvisionListener provisionListener) {
        listener.onError("SPAY", NO_SDK);
    }

    @Override
    public void deleteCard(String cardRefNo, String authToken, ErrorListener listener, ProvisionListener provisionListener) {
        listener.onError("SPAY", NO_SDK);
    }

    @Override
    public void refreshTokens(String cardId, List<String> deletedCards, String authToken, TokenListener callback) {
        callback.onError("SPAY", NO_SDK);
    }

    @Override
    public void startCreate(CreateListener listener) {
    }
}
