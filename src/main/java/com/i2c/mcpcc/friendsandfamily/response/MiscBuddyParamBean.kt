/*
 * Groups settings as nullable strings, a byte array and a map from string keys to
 * CardVerificationDao lists, all defaulting to null.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.loadfundsmulticurrency.dao.CardVerificationDao
import com.google.gson.annotations.SerializedName

data class MiscBuddyParamBean(
        @SerializedName(value = "ADDFNFOPTIONS")
        var addFnfOptions: String? = null,
        var customerSearchPageSize: String? = null,
        var externalFnFVrfOpt: String? = null,
        var externalFnFError: String? = null,
        var showAddExternalFnF: String? = null,
        var showTermsAndConditions: String? = null,
        var termsAndConditions: ByteArray? = null,
        var dynamicCreditCardStrtNoRegexMap: Map<String, List<CardVerificationDao>>? = null
) : BaseModel() {
    companion object {
        private const val serialVersionUID = -6731216L
    }
}
