package com.i2c.mcpcc.response;

import com.i2c.mcpcc.base.BaseModel;

/** An item of a list the server offers (key sent, value shown, description), with its extras. */
public class ListResponse extends BaseModel {
    private String key;
    private String value;
    private String desc;
    private Extras extras;
    /** the item stands for "other": the user types the value */
    private boolean showOtherOption;
    /** a country's states */
    private ExtrasList extrasList;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public Extras getExtras() {
        return extras;
    }

    public boolean getShowOtherOption() {
        return showOtherOption;
    }

    public ExtrasList getExtrasList() {
        return extrasList;
    }

    /** A country's extras: its states. */
    public static class ExtrasList extends BaseModel {
        private java.util.List<ListResponse> stateList;

        public java.util.List<ListResponse> getStateList() {
            return stateList;
        }
    }

    /** An item's extras: its fixed rate (a fee). */
    public static class Extras extends BaseModel {
        private String fixRate;

        public String getFixRate() {
            return fixRate;
        }
    }
}
