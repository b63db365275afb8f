package com.i2c.mcpcc.response;

import java.io.Serializable;

/** One field of a verification form that the server asks for. */
public class ProcOptFieldList implements Serializable {
    /** the field's id: the key its value is sent under */
    private String procFieldId;
    /** the field's short name, which its parameter name ends with */
    private String procFieldAlias;
    /** the field's caption */
    private String fieldName;
    /** the field's stored value */
    private String fieldValue;

    public String getProcFieldId() { return procFieldId; }
    public String getFieldName() { return fieldName; }
    public String getProcFieldAlias() { return procFieldAlias; }
    public String getFieldValue() { return fieldValue; }
    public void setFieldValue(String fieldValue) { this.fieldValue = fieldValue; }
}
