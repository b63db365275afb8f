package com.i2c.mcpcc.response;

import java.io.Serializable;
import java.util.List;

/** A group of profile fields as the server keeps them (e.g. the business info or its address). */
public class ProcGroup implements Serializable {
    private String procGroupId;
    private List<ProcOptFieldList> procOptFieldList;

    public String getProcGroupId() { return procGroupId; }
    public List<ProcOptFieldList> getProcOptFieldList() { return procOptFieldList; }
    public void setProcOptFieldList(List<ProcOptFieldList> procOptFieldList) { this.procOptFieldList = procOptFieldList; }
}
