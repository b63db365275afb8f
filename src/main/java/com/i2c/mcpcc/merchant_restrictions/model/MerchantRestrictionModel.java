/*
 * Holds a card's restriction settings as the server sends them. The class has getters only, so the
 * values are filled from outside rather than through this class. The budget limit is kept as text,
 * and the five flags are primitive booleans that read false when not set.
 */
package com.i2c.mcpcc.merchant_restrictions.model;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;

/** A card's merchant restrictions, its budget limit and what the screen offers (recipients, copy). */
public class MerchantRestrictionModel extends BaseModel {
    /**
     * Kept as text; turning it into a number is left to whoever reads it.
     */
    private String maxAccumulativeBudgetLimit;
    /**
     * Null when never filled; the getter returns this same list without copying it.
     */
    private List<RestrictionList> restrictionsList;
    private boolean enabledAlertRecipients;
    private boolean enabledCopyResytictions;
    private boolean enabledCardholderToggle;
    private boolean enabledPrimaryCardholderToggle;
    private boolean enabledBothToggle;

    public String getMaxAccumulativeBudgetLimit() {
        return maxAccumulativeBudgetLimit;
    }

    public List<RestrictionList> getRestrictionsList() {
        return restrictionsList;
    }

    public boolean isEnabledAlertRecipients() {
        return enabledAlertRecipients;
    }

    public boolean isEnabledCopyResytictions() {
        return enabledCopyResytictions;
    }

    public boolean isEnabledCardholderToggle() {
        return enabledCardholderToggle;
    }

    public boolean isEnabledPrimaryCardholderToggle() {
        return enabledPrimaryCardholderToggle;
    }

    public boolean isEnabledBothToggle() {
        return enabledBothToggle;
    }
}
