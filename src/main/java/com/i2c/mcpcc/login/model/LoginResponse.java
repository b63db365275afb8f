package com.i2c.mcpcc.login.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.concurrentSession.model.ConcurrentSessionDao;

import java.util.ArrayList;
import java.util.List;

/** Payload of api/signIn: the signed-in user's profile. */
public class LoginResponse extends BaseModel {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private com.i2c.mcpcc.model.AppConfig config;
    /** days until the password expires, when it expires soon (the home screen warns) */
    private String pwdExpireDays;
    private String isCallAchPlaidApi;
    private String showNachaFundTransferNote;
    /** the steps to take before home (e.g. a forced password change) */
    private LoginSetupFlags loginSetupFlags;
    /** the user's other sessions */
    private List<ConcurrentSessionDao> concurrentSessions = new ArrayList<>();
    private String sleResponseCode;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public com.i2c.mcpcc.model.AppConfig getConfig() { return config; }
    public String getPwdExpireDays() { return pwdExpireDays; }
    /** "Y": bank accounts are added through Plaid */
    public String getIsCallAchPlaidApi() { return isCallAchPlaidApi; }
    /** "Y": bank transfers show the processing-days note */
    public String getShowNachaFundTransferNote() { return showNachaFundTransferNote; }
    public LoginSetupFlags getLoginSetupFlags() { return loginSetupFlags; }
    public List<ConcurrentSessionDao> getConcurrentSessions() { return concurrentSessions; }
    public String getSleResponseCode() { return sleResponseCode; }
}
