/*
 * Carries the sign-in fields that signInUser completes and sends; every field has a plain getter
 * and setter with no checks.
 */
package com.i2c.mcpcc.login.model;

import com.i2c.mcpcc.base.BaseModel;

/** Body of api/signIn. loginType tells how the sign-in started (e.g. 101: right after activation). */
public class LoginRequest extends BaseModel {
    private String userId;
    private String password;
    /**
     * A primitive int, so a request whose type is never set holds 0.
     */
    private int loginType;
    /**
     * Left null by callers such as Login; signInUser fills it from the device while it is still
     * null.
     */
    private String deviceId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public int getLoginType() { return loginType; }
    public void setLoginType(int loginType) { this.loginType = loginType; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
}
