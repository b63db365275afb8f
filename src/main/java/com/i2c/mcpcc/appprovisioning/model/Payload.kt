package com.i2c.mcpcc.appprovisioning.model

/** The bank's data for enrolling a card in the phone (NFC) wallet. */
class Payload {
    var paymentCryptoData: String? = null
    var jwt: String? = null
}
