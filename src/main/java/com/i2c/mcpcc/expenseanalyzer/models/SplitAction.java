package com.i2c.mcpcc.expenseanalyzer.models;

/** What was done to a transaction of the expense analyzer. */
public enum SplitAction {
    Split, Unsplit, UnsplitAll, UplaodImage, RmoveImage
}
