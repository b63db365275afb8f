package com.i2c.mcpcc.cardenrollment.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.model.CardDesign;

import java.util.List;

/**
 * Holds one enrollment package. Every field, fee and flags included, is a String, and no setter
 * checks or converts its value. Callers must parse and null-check whatever they read.
 */
public class EnrollmentPackage extends BaseModel {

    /**
     * applyDL, applyFID and applySSN hold their values as unchecked text. Nothing here restricts
     * them to a fixed set of values, so read them the same way the code that sets them does.
     */
    private String applyDL;
    private String applyFID;
    private String applySSN;
    /**
     * Nothing links this list to defaultCardDesign. The default may be null or missing from the
     * list, and setting one never updates the other.
     */
    private List<CardDesign> cardDesignsList;
    private String cardProgLink;
    private String defCardPrgId;
    private CardDesign defaultCardDesign;
    private String isSecureCardProgram;
    private String name;
    private String packCatId;
    /**
     * packDesc and packDescription are independent fields. Setting one leaves the other as it was,
     * so the two can hold different text.
     */
    private String packDesc;
    private String packDescription;
    /**
     * The fee is kept as text and never parsed here. packFeeCurrency and packFeeCurrencyCode are
     * also set independently and are not checked against each other.
     */
    private String packFee;
    private String packFeeCurrency;
    private String packFeeCurrencyCode;
    private String packId;
    private String showIdentificationStep;
    private String showOccupationDropdown;

    /**
     * @return The applyDL
     */
    public String getApplyDL() {
        return applyDL;
    }

    /**
     * @param applyDL The applyDL
     */
    public void setApplyDL(String applyDL) {
        this.applyDL = applyDL;
    }

    /**
     * @return The applyFID
     */
    public String getApplyFID() {
        return applyFID;
    }

    /**
     * @param applyFID The applyFID
     */
    public void setApplyFID(String applyFID) {
        this.applyFID = applyFID;
    }

    /**
     * @return The applySSN
     */
    public String getApplySSN() {
        return applySSN;
    }

    /**
     * @param applySSN The applySSN
     */
    public void setApplySSN(String applySSN) {
        this.applySSN = applySSN;
    }

    /**
     * @return The cardDesignsList
     */
    public List<CardDesign> getCardDesignsList() {
        return cardDesignsList;
    }

    /**
     * @param cardDesignsList The cardDesignsList
     */
    public void setCardDesignsList(List<CardDesign> cardDesignsList) {
        // Stores the caller's list reference, and the getter returns that same reference. Adding
        // or removing designs through either side changes what this package holds.
        this.cardDesignsList = cardDesignsList;
    }

    /**
     * @return The cardProgLink
     */
    public String getCardProgLink() {
        return cardProgLink;
    }

    /**
     * @param cardProgLink The cardProgLink
     */
    public void setCardProgLink(String cardProgLink) {
        this.cardProgLink = cardProgLink;
    }

    /**
     * @return The defCardPrgId
     */
    public String getDefCardPrgId() {
        return defCardPrgId;
    }

    /**
     * @param defCardPrgId The defCardPrgId
     */
    public void setDefCardPrgId(String defCardPrgId) {
        this.defCardPrgId = defCardPrgId;
    }

    /**
     * @return The defaultCardDesign
     */
    public CardDesign getDefaultCardDesign() {
        return defaultCardDesign;
    }

    /**
     * @param defaultCardDesign The defaultCardDesign
     */
    public void setDefaultCardDesign(CardDesign defaultCardDesign) {
        this.defaultCardDesign = defaultCardDesign;
    }

    /**
     * @return The isSecureCardProgram
     */
    public String getIsSecureCardProgram() {
        return isSecureCardProgram;
    }

    /**
     * @param isSecureCardProgram The isSecureCardProgram
     */
    public void setIsSecureCardProgram(String isSecureCardProgram) {
        this.isSecureCardProgram = isSecureCardProgram;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The packCatId
     */
    public String getPackCatId() {
        return packCatId;
    }

    /**
     * @param packCatId The packCatId
     */
    public void setPackCatId(String packCatId) {
        this.packCatId = packCatId;
    }

    /**
     * @return The packDesc
     */
    public String getPackDesc() {
        return packDesc;
    }

    /**
     * @param packDesc The packDesc
     */
    public void setPackDesc(String packDesc) {
        this.packDesc = packDesc;
    }

    /**
     * @return The packDescription
     */
    public String getPackDescription() {
        return packDescription;
    }

    /**
     * @param packDescription The packDescription
     */
    public void setPackDescription(String packDescription) {
        this.packDescription = packDescription;
    }

    /**
     * @return The packFee
     */
    public String getPackFee() {
        return packFee;
    }

    /**
     * @param packFee The packFee
     */
    public void setPackFee(String packFee) {
        this.packFee = packFee;
    }

    /**
     * @return The packFeeCurrency
     */
    public String getPackFeeCurrency() {
        return packFeeCurrency;
    }

    /**
     * @param packFeeCurrency The packFeeCurrency
     */
    public void setPackFeeCurrency(String packFeeCurrency) {
        this.packFeeCurrency = packFeeCurrency;
    }

    /**
     * @return The packFeeCurrencyCode
     */
    public String getPackFeeCurrencyCode() {
        return packFeeCurrencyCode;
    }

    /**
     * @param packFeeCurrencyCode The packFeeCurrencyCode
     */
    public void setPackFeeCurrencyCode(String packFeeCurrencyCode) {
        this.packFeeCurrencyCode = packFeeCurrencyCode;
    }

    /**
     * @return The packId
     */
    public String getPackId() {
        return packId;
    }

    /**
     * @param packId The packId
     */
    public void setPackId(String packId) {
        this.packId = packId;
    }

    /**
     * @return The showIdentificationStep
     */
    public String getShowIdentificationStep() {
        return showIdentificationStep;
    }

    /**
     * @param showIdentificationStep The showIdentificationStep
     */
    public void setShowIdentificationStep(String showIdentificationStep) {
        this.showIdentificationStep = showIdentificationStep;
    }

    /**
     * @return The showOccupationDropdown
     */
    public String getShowOccupationDropdown() {
        return showOccupationDropdown;
    }

    /**
     * @param showOccupationDropdown The showOccupationDropdown
     */
    public void setShowOccupationDropdown(String showOccupationDropdown) {
        this.showOccupationDropdown = showOccupationDropdown;
    }

}
