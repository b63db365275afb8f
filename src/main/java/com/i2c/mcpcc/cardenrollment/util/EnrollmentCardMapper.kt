/*
 * Builds data for the card enrollment flow from values held in a ModuleContainerCallback. It flags
 * whether that flow is active, turns the stored enrollment success response into a CardDao, and
 * narrows a list of payment types to a fixed set of ids. The class keeps no state of its own apart
 * from its shared instance.
 */
package com.i2c.mcpcc.cardenrollment.util

import com.i2c.mcpcc.cardenrollment.model.CardEnrSuccessResp
import com.i2c.mcpcc.callback.module.ModuleContainerCallback
import com.i2c.mcpcc.loadfundsmulticurrency.dao.PaymentType
import com.i2c.mcpcc.model.CardDao
import com.i2c.mobile.base.util.BaseMethods

class EnrollmentCardMapper private constructor() {
    companion object {
        /**
         * Created on the first getInstance call and returned on every later call.
         */
        private var instance: EnrollmentCardMapper? = null
        fun getInstance(): EnrollmentCardMapper {
            if (instance == null) {
                instance = EnrollmentCardMapper()
            }
            return instance!!
        }
    }
    /**
     * Case-insensitive, so "y" also counts, and a null value gives false.
     */
    fun isFromCardEnrollment(callback: ModuleContainerCallback) = "Y".equals(callback.getData("fromCardEnr"), true)
    fun createCardDao(callback: ModuleContainerCallback): CardDao {
        // "EnrSuccessResp" must already hold a CardEnrSuccessResp in the shared data, or this cast
        // throws.
        val successResp = callback.getSharedObjData("EnrSuccessResp") as CardEnrSuccessResp
        val cardDao = CardDao()
        with (cardDao) {
            statusCode = successResp.cardStatus
            cardProgrameName = successResp.cardProgramId
            cardStatusAbrv = successResp.cardStatusAbrv
            fullMaskedCardNo = successResp.fullMaskedCardNumber
            if (!BaseMethods.isNullOrEmptyString(successResp.firstName)) {
                firstName = successResp.firstName
            } else {
                firstName = ""
            }
            if (!BaseMethods.isNullOrEmptyString(successResp.lastName)) {
                lastName = successResp.lastName
            } else {
                lastName = ""
            }
            // Missing names become empty strings first, so a first name "Ann" with no last name
            // gives "Ann " with a trailing space.
            cardHolderName = firstName + " " + lastName
            currencyCode = successResp.currencyCode
            currencySymbol = successResp.currencySymbol
        }
        return cardDao
    }

    fun filterFundingMethods(fundingMethods: List<PaymentType>): List<PaymentType> {
        val filteredPaymentType = ArrayList<PaymentType>()
        fundingMethods.forEach {
            // Ids are compared ignoring case, so "C" is kept as well as "c"; matching items keep
            // their input order, and an empty input returns an empty list.
            if ("c".equals(it.id, true) || "p".equals(it.id, true)
                    || "i".equals(it.id, true)
                    || "s".equals(it.id, true)
                    || "q".equals(it.id, true)) {
                filteredPaymentType.add(it)
            }
        }
        return filteredPaymentType
    }
}
