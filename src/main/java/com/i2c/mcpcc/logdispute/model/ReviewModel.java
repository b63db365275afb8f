/*
 * Holds the data for one part of a dispute's review. The view type is fixed when the part is made,
 * and the other fields are set afterwards by whoever builds the review; each stays null until
 * then. Only the replacement details, the note and the email can be read back through this class,
 * while the transactions and the question answers have setters only.
 */
package com.i2c.mcpcc.logdispute.model;

import java.util.List;

/** One part of a dispute's review; which of the fields it holds follows its view type. */
public class ReviewModel {
    /**
     * Final and given only through the constructor, so a part never changes its type after it is
     * made.
     */
    private final ReviewViewType viewType;
    private DisputedTransactionsDAO disputedTransactionsDAO;
    /**
     * Raw List, so no element type is checked when it is set.
     */
    private List selectedQuestionAnswers;
    private ReplacementDetails replacementObj;
    private String addtionalNote;
    private String email;

    public ReviewModel(ReviewViewType viewType) {
        this.viewType = viewType;
    }

    public ReviewViewType getViewType() {
        return viewType;
    }

    public void setDisputedTransactionsDAO(DisputedTransactionsDAO disputedTransactionsDAO) {
        this.disputedTransactionsDAO = disputedTransactionsDAO;
    }

    public void setSelectedQuestionAnswers(List selectedQuestionAnswers) {
        this.selectedQuestionAnswers = selectedQuestionAnswers;
    }

    public ReplacementDetails getReplacementObj() {
        return replacementObj;
    }

    public void setReplacementObj(ReplacementDetails replacementObj) {
        this.replacementObj = replacementObj;
    }

    public String getAddtionalNote() {
        return addtionalNote;
    }

    public void setAddtionalNote(String addtionalNote) {
        this.addtionalNote = addtionalNote;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
