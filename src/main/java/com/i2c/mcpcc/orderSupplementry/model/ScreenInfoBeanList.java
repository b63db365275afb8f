package com.i2c.mcpcc.orderSupplementry.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.response.ProcOptFieldList;

import java.util.List;

/** One screen of a flow the server lists: its vc id and the fields it asks for. */
public class ScreenInfoBeanList extends BaseModel {
    private String VCName;
    private List<ProcOptFieldList> procOptFieldList;
    /** Set by the app when the flow passes the screen by. */
    private transient boolean skipScreen;

    public String getVCName() {
        return VCName;
    }

    public List<ProcOptFieldList> getProcOptFieldList() {
        return procOptFieldList;
    }

    public boolean isSkipScreen() {
        return skipScreen;
    }

    public void setSkipScreen(boolean skipScreen) {
        this.skipScreen = skipScreen;
    }
}
