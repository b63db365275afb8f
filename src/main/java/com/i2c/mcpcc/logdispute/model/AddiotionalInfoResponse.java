package com.i2c.mcpcc.logdispute.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.response.ListResponse;

import java.util.List;

/**
 * The additional-info step of a dispute: whether the card may be reissued (and with which shipping
 * methods, the default one and the fee) or blocked, whether the wallet questions are asked, and
 * the design of the replacement card.
 */
public class AddiotionalInfoResponse extends BaseModel {
    private String isReissueAllowed;
    private String isShipMthdAllwd;
    private List<ListResponse> reissueShipMethodsList;
    private String crdReIsuDfltShipMthd;
    private String reissueFeeAmount;
    private String isBlockCardAllowed;
    private String showAuthWalletQuestion;
    private String showDeactivateWalletQuestion;
    private CardDesign cardDesign;

    /** The replacement card's picture. */
    public static class CardDesign extends BaseModel {
        private byte[] cardDesignImage;

        public byte[] getCardDesignImage() {
            return cardDesignImage;
        }
    }

    public String getIsReissueAllowed() {
        return isReissueAllowed;
    }

    public String getIsShipMthdAllwd() {
        return isShipMthdAllwd;
    }

    public List<ListResponse> getReissueShipMethodsList() {
        return reissueShipMethodsList;
    }

    public String getCrdReIsuDfltShipMthd() {
        return crdReIsuDfltShipMthd;
    }

    public String getReissueFeeAmount() {
        return reissueFeeAmount;
    }

    public String getIsBlockCardAllowed() {
        return isBlockCardAllowed;
    }

    /** The user is asked whether the wallet token was authorized. */
    public boolean authWalletVisible() {
        return "Y".equalsIgnoreCase(showAuthWalletQuestion);
    }

    /** The user is asked how to deactivate the wallet token. */
    public boolean deactivationWVisible() {
        return "Y".equalsIgnoreCase(showDeactivateWalletQuestion);
    }

    public CardDesign getCardDesign() {
        return cardDesign;
    }
}
