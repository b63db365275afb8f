package com.i2c.mcpcc.response;

import com.i2c.mcpcc.base.BaseModel;

/**
 * Payload of api/getAppUpdateList: the newest version, where to get it and what the app does
 * about it (appRunningStateCode G: optional upgrade, M: must upgrade, T: notice only). delay is the
 * snooze of an optional upgrade in seconds.
 */
public class UpgradeNotificationResponse extends BaseModel {
    private String versionNo;
    private String appStoreUrl;
    private String appRunningStateCode;
    private String appUpdateMessage;
    private String delay;

    public String getVersionNo() { return versionNo; }
    public void setVersionNo(String versionNo) { this.versionNo = versionNo; }
    public String getAppStoreUrl() { return appStoreUrl; }
    public void setAppStoreUrl(String appStoreUrl) { this.appStoreUrl = appStoreUrl; }
    public String getAppRunningStateCode() { return appRunningStateCode; }
    public void setAppRunningStateCode(String appRunningStateCode) { this.appRunningStateCode = appRunningStateCode; }
    public String getAppUpdateMessage() { return appUpdateMessage; }
    public void setAppUpdateMessage(String appUpdateMessage) { this.appUpdateMessage = appUpdateMessage; }
    public String getDelay() { return delay; }
    public void setDelay(String delay) { this.delay = delay; }
}
