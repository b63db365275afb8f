package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel
import java.io.Serializable

/** A card of the signed-in user, as the server lists it (only the fields the app reads). */
open class CardDao : BaseModel(), Serializable, Cloneable {
    var cardReferenceNo: String? = null
    var cardSerialNo: String? = null
    var cardProgramId: String? = null
    var cardProgrameName: String? = null
    var cardNo: String? = null
    var maskedCardNo: String? = null
    var fullMaskedCardNo: String? = null
    var expiryDate: String? = null
    var cvv: String? = null
    var cardHolderName: String? = null
    var fullName: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var address: String? = null
    var completeAddress: String? = null
    var statusCode: String? = null
    var cardStatusAbrv: String? = null
    var cardCategory: String? = null
    var type: String? = null
    var cardLinkType: String? = null
    var parentCardReferenceNo: String? = null
    var currencyCode: String? = null
    var currencySymbol: String? = null
    var currencyDesc: String? = null
    var amountDisplayFormat: String? = null
    var availableBalance: String? = null
    var balanceToShow: String? = null
    var lastDebitPosted: String? = null
    var lastDepositAmount: String? = null
    var lastTransactionDate: String? = null
    var firstActivatedOn: String? = null
    var pinLength: Int = 4
    var blockSequencedPins: String? = null
    var isActive: String? = null
    var isPurse: String? = null
    var isPrimary: Boolean = false
    var isDebit: Boolean = false
    var isCredit: Boolean = false
    var isVirtualCard: Boolean = false
    var isExpanded: Boolean = false
    var isDisableSwipe: Boolean = false
    var purseAccountList: MutableList<CardDao>? = null
    var supplementeryCardsList: MutableList<CardDao>? = null
    var creditCardStatementVo: CreditCardStatementVo = CreditCardStatementVo()

    public override fun clone(): CardDao = super.clone() as CardDao
}
