/*
 * Mutable holder that bundles what one transaction action needs, such as the card context, the
 * chosen split action, the row position and the callback to report results to, so callers can pass
 * a single object. Setters store values as given, with no checks, and every field stays null or
 * zero until it is set.
 */
package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.expense.callbacks.SplitCallback;
import com.i2c.mcpcc.model.CardDao;

public class TransactionConfiguration {

    private CardDao cardDao;
    private String cardNumber;
    private SplitAction action;
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real position of 0.
     */
    private int position;
    private SplitCallback splitListener;
    private TextPair labels;

    /**
     * Plain pair of strings that both stay null until set. The outer object keeps the pair by
     * reference, so later setter calls on a shared pair show through it.
     */
    public static class TextPair {
        private String title;
        private String subtitle;

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /* Getters */

    public CardDao getCardDao() {
        return cardDao;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getPosition() {
        return position;
    }

    public SplitAction getAction() {
        return action;
    }

    public SplitCallback getSplitListener() {
        return splitListener;
    }

    public TextPair getLabels() {
        return labels;
    }

    /* Setters */

    public void setCardDao(CardDao cardDao) {
        this.cardDao = cardDao;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setAction(SplitAction action) {
        this.action = action;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSplitListener(SplitCallback splitListener) {
        this.splitListener = splitListener;
    }

    public void setLabels(TextPair labels) {
        this.labels = labels;
    }
}
