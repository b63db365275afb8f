/*
 * Holds the settings of the wallet sessions, filled in through its setters. build() must run after
 * setDeviceId: it creates the client from the device id held at that moment, and
 * getTapAndPayClient returns null until then.
 */
package app.sdk.core.provision.model;

import g.i.a.c.g.e_2;

/** Settings of the wallet sessions; build() makes the wallet client for this device. */
public class WalletConfig {
    private String serviceId;
    private String issuerName;
    private String deviceId;
    private e_2 tapAndPayClient;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public WalletConfig build() {
        // A later setDeviceId leaves the client as it is until build() runs again.
        tapAndPayClient = e_2.forDevice(deviceId);
        return this;
    }

    public e_2 getTapAndPayClient() {
        return tapAndPayClient;
    }
}
