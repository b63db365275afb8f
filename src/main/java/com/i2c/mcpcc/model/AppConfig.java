package com.i2c.mcpcc.model;

import com.i2c.mcpcc.base.BaseModel;

/** The signed-in user's settings that the server sends with the sign-in. */
public class AppConfig extends BaseModel {
    /** "Y": ask for an app rating on the next log-out. */
    private String shwRatingPrmpt;

    public String getShwRatingPrmpt() { return shwRatingPrmpt; }
    public void setShwRatingPrmpt(String shwRatingPrmpt) { this.shwRatingPrmpt = shwRatingPrmpt; }
}
