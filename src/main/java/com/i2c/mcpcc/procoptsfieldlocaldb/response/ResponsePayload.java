/*
 * Holds the server's list of field groups; ProcGroup and ProcOptFieldList are also Serializable,
 * so the whole bean can be serialized.
 */
package com.i2c.mcpcc.procoptsfieldlocaldb.response;

import com.i2c.mcpcc.response.ProcGroup;

import java.io.Serializable;
import java.util.List;

/** The field groups a form screen draws (DynamicVerificationFragment.drawVerificationFields). */
public class ResponsePayload implements Serializable {
    /**
     * Stays null until set or deserialized, and the getter then returns null rather than an empty
     * list.
     */
    private List<ProcGroup> verificationFields;

    public List<ProcGroup> getVerificationFields() { return verificationFields; }
    public void setVerificationFields(List<ProcGroup> verificationFields) { this.verificationFields = verificationFields; }
}
