package com.i2c.mcpcc.model;

import java.io.Serializable;

/**
 * Terms and conditions of a card program: the document (HTML text in fileData, or a PDF as
 * fileBytesData), its file name and type, and the location code and instance id the opt-in names.
 */
public class TermsConditionResponse implements Serializable {
    private byte[] fileBytesData;
    private String fileExtType;
    private String fileData;
    private String fileName;
    private String tncLocCode;
    private String tncInstId;
    private String termsAndConditionURL;
    /** "Y" when the terms are to be shown and accepted */
    private String showTermsAndConditions;

    public byte[] getFileBytesData() { return fileBytesData; }
    public String getFileExtType() { return fileExtType; }
    public String getFileData() { return fileData; }
    public String getFileName() { return fileName; }
    public String getTncLocCode() { return tncLocCode; }
    public String getTncInstId() { return tncInstId; }
    public String getTermsAndConditionURL() { return termsAndConditionURL; }
    public String getShowTermsAndConditions() { return showTermsAndConditions; }
}
