package com.i2c.mcpcc.logdispute.model;

/** The parts of a dispute's review, in the order shown. */
public enum ReviewViewType {
    INFO_NOTE_VIEW, DISPUTE_VIEW, CARD_USAGE_VIEW, REPLACEMENT_VIEW, ADDITIONAL_VIEW, CORRESPONDENCE_VIEW, FOOTER_VIEW
}
