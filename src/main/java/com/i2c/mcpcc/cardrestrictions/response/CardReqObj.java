/*
 * Wraps a list of CardRestrictions under the JSON key "restrictions", which @SerializedName fixes
 * so that renaming the Java field leaves the wire format unchanged.
 */
package com.i2c.mcpcc.cardrestrictions.response;

import com.i2c.mcpcc.base.BaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardReqObj extends BaseModel {

    @SerializedName("restrictions")
    @Expose
    private List<CardRestrictions> restrictions;

    public List<CardRestrictions> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(final List<CardRestrictions> restrictions) {
        this.restrictions = restrictions;
    }

}
