package app.sdk.core.provision.provider;

import app.sdk.core.provision.SamsungPushSession;
import wallet.push.provision.PushProvisionManager;
import wallet.push.provision.PushSession;

/** The wallets the SDK pushes cards to; each getSession() is a new session. */
public enum WalletProvider {
    GOOGLE,
    SAMSUNG;

    public PushSession getSession() {
        return this == GOOGLE ? new PushProvisionManager() : new SamsungPushSession();
    }
}
