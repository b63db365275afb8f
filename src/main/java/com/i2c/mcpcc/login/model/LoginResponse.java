package com.i2c.mcpcc.login.model;

import com.i2c.mcpcc.base.BaseModel;

/** Payload of api/signIn: the signed-in user's profile. */
public class LoginResponse extends BaseModel {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private com.i2c.mcpcc.model.AppConfig config;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public com.i2c.mcpcc.model.AppConfig getConfig() { return config; }
}
