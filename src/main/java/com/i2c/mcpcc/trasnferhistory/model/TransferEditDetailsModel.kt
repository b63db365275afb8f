/*
 * Holds the details of one transfer as a mutable data class. Every field has a default, so an
 * instance can be created empty and filled in field by field. It extends BaseModel and implements
 * Serializable, so it can go through Java serialization.
 */
package com.i2c.mcpcc.trasnferhistory.model

import com.i2c.mcpcc.base.BaseModel
import java.io.Serializable

/**
 * The amounts use mixed types. amount, serviceFee and toAmount are Float, while fromAmount,
 * netAmount and maxAmount are String, so callers must convert before doing any arithmetic or
 * comparison.
 */
data class TransferEditDetailsModel(var amount: Float = 0.0f, var amountTransfered: String = "",
                                    var comments: String = "", var continueOnFail: String = "",
                                    var exchangeRate: String = "", var firstNameTo: String = "", var fromAmount: String = "",
                                    var fromCardCurrency: String = "", var fromCardReferenceNo: String = "", var lastNameTo: String = "",
                                    var lnkStatus: String = "", var maxAmount: String = "", var nameFrom: String = "", var nameTo: String = "",
                                    var netAmount: String = "", var numberFrom: String = "", var numberTo: String = "",
                                    var ownerAchType: String = "", var recType: String = "", var isScheduled: Boolean = false,
                                    var serviceFee: Float = 0.0f, var statusDescription: String = "", var statusId: String = "",
                                    var toAmount: Float = 0.0f, var toCardCurrency: String = "", var toCardReferenceNo: String = "",
                                    var transId: String = "", var transferDate: String = "", var transferId: String = ""): BaseModel(), Serializable{
    companion object {
        /**
         * The fixed value keeps serialized instances readable after compatible changes to the
         * class. Changing it makes any earlier stream fail to deserialize with
         * InvalidClassException.
         */
        private const val serialVersionUID: Long = -6029397723673808081L
    }
}
