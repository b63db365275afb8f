package com.i2c.mcpcc.appprovisioning.model

/**
 * A card of the wallet list: its reference number (tokenRefId), how the card is shown, its Google
 * and Samsung token status ("NA" when the wallet has none) and, once enrolled in the phone (NFC)
 * wallet, that wallet's card id and status.
 */
class WalletCardItem(
    var cardId: String,
    var tokenRefId: String,
    var googleToken: String,
    var samsungToken: String,
    var cardStatus: String,
    var fullMaskedCardNo: String?,
    var cardHolderName: String?,
    var cardLastFour: String,
    var panLastFour: String
)
