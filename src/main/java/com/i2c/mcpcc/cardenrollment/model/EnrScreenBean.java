package com.i2c.mcpcc.cardenrollment.model;

import com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList;

/** A screen of the card enrolment the server lists; procGroupId is the screen id it is submitted with. */
public class EnrScreenBean extends ScreenInfoBeanList {
    private String procGroupId;

    public String getProcGroupId() {
        return procGroupId;
    }
}
