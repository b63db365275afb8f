package com.i2c.mcpcc.model

/** A friends-and-family member: a card of someone else that the user can send money to. */
open class BuddyDao : CardDao() {
    var buddySerialNo: String? = null
    var cardReffrenceNo: String? = null
    var buddyNick: String? = null
    var nickName: String? = null
    var cardNumber: String? = null
    var emailAddress: String? = null
    var mobileNo: String? = null
    var isExternalCard: String? = null
    var fnfType: String? = null
}
