/*
 * Holds the pre-sign-in settings as text fields plus a nested branding object. Every value is a
 * String that is neither parsed nor checked here, so callers convert and validate it. The nested
 * type is Serializable too, so the whole response can be serialized.
 */
package com.i2c.mobile.base.model;

import java.io.Serializable;

/** Settings the server gives before sign in (kept in CacheManager.getPreloginInfoResponse()). */
public class PreloginInfoResponse implements Serializable {
    /**
     * Stored as raw pattern text, so any use must compile it; it is null when the server sent
     * none.
     */
    private String emailRegex;
    private String hideCardPicker4Profile;
    /**
     * A page size held as text, which must be parsed to a number before use.
     */
    private String schTransPageSize;
    private String newPasswordAlwdChars;
    private String chUserPwdLength;
    /**
     * Null when the branding block is absent, so check it before reading the phone.
     */
    private MblBrandingVO mblBrandingVO;

    public String getEmailRegex() {
        return emailRegex;
    }

    public void setEmailRegex(String emailRegex) {
        this.emailRegex = emailRegex;
    }

    public String getHideCardPicker4Profile() {
        return hideCardPicker4Profile;
    }

    public void setHideCardPicker4Profile(String hideCardPicker4Profile) {
        this.hideCardPicker4Profile = hideCardPicker4Profile;
    }

    public String getSchTransPageSize() {
        return schTransPageSize;
    }

    public void setSchTransPageSize(String schTransPageSize) {
        this.schTransPageSize = schTransPageSize;
    }

    public String getNewPasswordAlwdChars() {
        return newPasswordAlwdChars;
    }

    public void setNewPasswordAlwdChars(String newPasswordAlwdChars) {
        this.newPasswordAlwdChars = newPasswordAlwdChars;
    }

    public String getChUserPwdLength() {
        return chUserPwdLength;
    }

    public void setChUserPwdLength(String chUserPwdLength) {
        this.chUserPwdLength = chUserPwdLength;
    }

    public MblBrandingVO getMblBrandingVO() {
        return mblBrandingVO;
    }

    public void setMblBrandingVO(MblBrandingVO mblBrandingVO) {
        this.mblBrandingVO = mblBrandingVO;
    }

    /** The program's branding (contact phone). */
    public static class MblBrandingVO implements Serializable {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
