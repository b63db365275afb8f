package com.i2c.mcpcc.registercard.response;

import java.io.Serializable;

/** A terms-and-conditions document handed to the file viewer: its bytes and file name. */
public class TermsAndConditionsResponse implements Serializable {
    private byte[] fileBytesDataMbl;
    private String fileName;

    public byte[] getFileBytesDataMbl() { return fileBytesDataMbl; }
    public void setFileBytesDataMbl(byte[] fileBytesDataMbl) { this.fileBytesDataMbl = fileBytesDataMbl; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}
