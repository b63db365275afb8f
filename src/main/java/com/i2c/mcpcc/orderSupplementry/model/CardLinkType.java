package com.i2c.mcpcc.orderSupplementry.model;

import com.i2c.mcpcc.base.BaseModel;

/** A kind of card that can be ordered linked to the user's card (linkId a CardLinkCode's code). */
public class CardLinkType extends BaseModel {
    private String linkId;
    private String title;

    public String getLinkId() {
        return linkId;
    }

    public String getTitle() {
        return title;
    }
}
