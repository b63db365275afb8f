package com.i2c.mcpcc.model

/** A friends-and-family member: a card of someone else that the user can send money to. */
open class BuddyDao : CardDao() {
    var buddySerialNo: String? = null
    var cardReffrenceNo: String? = null
    var buddyNick: String? = null
    var cardNumber: String? = null
    var emailAddress: String? = null
    var mobileNo: String? = null
    var isExternalCard: String? = null
    var fnfType: String? = null
    var comments: String? = null
    var createdOn: String? = null
    var dateOfBirth: String? = null
    var buddyAddress1: String? = null
    var buddyAddress2: String? = null
    var buddyCity: String? = null
    var buddyState: String? = null
    var buddyCountry: String? = null
    var buddyZip: String? = null
    var isPicturePublic: Boolean = false
    /** the placeholder picture the list drew for this member (a drawable id) */
    var profileImage: Int = 0
    /** whether the list shows this member's Transfer/Edit/Delete buttons */
    var isActionMenuVisible: Boolean = false
}
