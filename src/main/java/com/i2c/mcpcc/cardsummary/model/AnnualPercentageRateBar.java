/*
 * Mutable holder of four optional strings (name, unique tag, image, description) for an annual
 * percentage rate entry. Equality, hashing and the text form all cover the four fields. aprImg has
 * no getter or setter here and can only be set through a constructor.
 */
package com.i2c.mcpcc.cardsummary.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AnnualPercentageRateBar {
    private String aprName;
    private String aprUniqueTag;
    private String aprImg;
    private String aprDesc;

    /**
     * Leaves all four fields null by passing mask 15, which has bits 1, 2, 4 and 8 all set.
     */
    public AnnualPercentageRateBar() {
        this(null, null, null, null, 15, null);
    }

    public final String getAprName() {
        return this.aprName;
    }

    public AnnualPercentageRateBar(String aprName, String aprUniqueTag, String aprImg, String aprDesc) {
        this.aprName = aprName;
        this.aprUniqueTag = aprUniqueTag;
        this.aprImg = aprImg;
        this.aprDesc = aprDesc;
    }

    public final String getAprDesc() {
        return this.aprDesc;
    }

    /**
     * Each mask bit forces one argument to null whatever was passed: bit 1 for name, 2 for tag, 4
     * for image and 8 for description. Example: mask 6 keeps aprName and aprDesc but sets
     * aprUniqueTag and aprImg to null.
     */
    public AnnualPercentageRateBar(String aprName, String aprUniqueTag, String aprImg, String aprDesc, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : aprName, (mask & 2) != 0 ? null : aprUniqueTag, (mask & 4) != 0 ? null : aprImg, (mask & 8) != 0 ? null : aprDesc);
    }

    public final void setAprDesc(String value) {
        this.aprDesc = value;
    }

    public final void setAprName(String value) {
        this.aprName = value;
    }

    public final void setAprUniqueTag(String value) {
        this.aprUniqueTag = value;
    }

    @Override
    public String toString() {
        return "AnnualPercntageRateBar(aprName=" + this.aprName + ", aprUniqueTag=" + this.aprUniqueTag + ", aprImg=" + this.aprImg + ", aprDesc=" + this.aprDesc + ')';
    }

    @Override
    public int hashCode() {
        // Folds the four fields in declaration order with multiplier 31, counting null as 0.
        // All-null fields therefore give 0, and equal objects hash alike because equals compares
        // the same four fields.
        int i = (this.aprName == null ? 0 : this.aprName.hashCode()) * 31;
        int hashWithTag = (i + (this.aprUniqueTag == null ? 0 : this.aprUniqueTag.hashCode())) * 31;
        int hashWithImg = (hashWithTag + (this.aprImg == null ? 0 : this.aprImg.hashCode())) * 31;
        return hashWithImg + (this.aprDesc != null ? this.aprDesc.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Every field uses null-safe comparison, so two instances with all fields null are equal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnualPercentageRateBar)) {
            return false;
        }
        AnnualPercentageRateBar other = (AnnualPercentageRateBar) obj;
        if (!Intrinsics.areEqual(this.aprName, other.aprName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.aprUniqueTag, other.aprUniqueTag)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.aprImg, other.aprImg)) {
            return false;
        }
        return Intrinsics.areEqual(this.aprDesc, other.aprDesc);
    }
}
