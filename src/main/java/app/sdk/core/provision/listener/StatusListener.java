package app.sdk.core.provision.listener;

import wallet.push.provision.ProvisionService;
import wallet.push.provision.PushSession;

/**
 * Whether a wallet can take the cards: supported (the wallet and device are ready), not configured
 * (no active wallet yet: resumeProvision creates one), not allowed (push provisioning is not
 * enabled for the cards), not supported (the wallet cannot be set up on this device), or an error.
 */
public interface StatusListener {
    void onSupported(ProvisionService service);

    void onNotConfigured(PushSession pushSession);

    void onNotAllowed(PushSession pushSession);

    void onNotSupported(ProvisionService service);

    void onError(String errorCode, String errorMessage);
}
