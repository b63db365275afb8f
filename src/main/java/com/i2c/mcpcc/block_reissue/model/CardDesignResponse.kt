/*
 * Carries a server reply listing card designs, reissue reasons and shipping methods, plus fields
 * for banks, bill payment, transfer durations and B2C frequencies. Every field is nullable and
 * starts as null, so a field missing from the reply stays null.
 */
package com.i2c.mcpcc.block_reissue.model

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.CardDesign
import com.i2c.mcpcc.suplementrycard.response.FetchPostageFeeDao
import com.i2c.mobile.base.model.KeyValuePair

class CardDesignResponse : BaseModel() {
    var cardDesignList: List<CardDesign>? = null
    var reissueReasonsList: List<ReissueReason>? = null
    var reissueShippingMethodlist: List<FetchPostageFeeDao>? = null
    var shippingMethodsList: List<FetchPostageFeeDao>? = null
    var banksList : String ? = null
    var billPaymentFrequencyList : String ? = null
    var billPaymentContinuity : String ? = null
    var billPaymentDurationCriteria : String ? = null
    var showZeroSrvFeeAmnt : String ? = null
    var binaryFileList : String? = null
    var frequenciesListB2C : List<KeyValuePair>? = null
    var transferDurationList : List<KeyValuePair>? = null
}
