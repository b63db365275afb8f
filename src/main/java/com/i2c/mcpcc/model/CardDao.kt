package com.i2c.mcpcc.model

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.cardsummary.model.RewardInfo
import java.io.Serializable

/** A card of the signed-in user, as the server lists it (only the fields the app reads). */
open class CardDao : BaseModel(), Serializable, Cloneable {
    var cardReferenceNo: String? = null
    var encCardNo: String? = null
    /** the name the user gave the card (also a friends-and-family member's name, BuddyDao) */
    var nickName: String? = null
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
    /** the card holder's address, in its parts */
    var address1: String? = null
    var address2: String? = null
    var city: String? = null
    var zipCode: String? = null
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
    /** "Y" for a card that has no plastic yet */
    var isVirtualCard: String? = null
    var isExpanded: Boolean = false
    var isDisableSwipe: Boolean = false
    var purseAccountList: MutableList<CardDao>? = null
    var supplementeryCardsList: MutableList<CardDao>? = null
    var creditCardStatementVo: CreditCardStatementVo = CreditCardStatementVo()
    /** the transfer history's status and type filter options (comma separated codes) */
    var transferStatusOpts: String? = null
    var transferTypeOpts: String? = null
    var schTransferStatusOpts: String? = null
    /** which of card number, expiry and CVV the card summary may show ("Y"/"N") */
    var cardViewDetailMap: CardViewDetailsDao? = null
    var showViewCardDetail: String? = null
    var alwCardInfoPDFDwnlod: String? = null
    /** the task ids (comma separated) that show the direct deposit account number dDaNo */
    var cHShwDdaOnScrnTask: String? = null
    var dDaNo: String? = null
    var benefitRecipientName: String? = null
    var benefitRecipientDetailToShow: String? = null
    var minPaymentDue: String? = null
    var availablePoints: String? = null
    var pendingPoints: String? = null
    var redeemPoints: Double? = null
    var lastCashBackCredit: Double? = null
    var nextRedemptionOn: String? = null
    var rewardLastRedemptionDate: String? = null
    var rewardInfo: List<RewardInfo>? = null

    public override fun clone(): CardDao = super.clone() as CardDao
}
