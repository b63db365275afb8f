package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.base.BaseModel;

/** An exported chart: the file's name and bytes. */
public class ExportChartDataResponse extends BaseModel {
    private String fileName;
    private byte[] fileData;

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileData() {
        return fileData;
    }
}
