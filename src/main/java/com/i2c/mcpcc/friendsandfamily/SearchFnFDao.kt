package com.i2c.mcpcc.friendsandfamily

import com.i2c.mcpcc.base.BaseModel

/**
 * fullName follows the current first and last names; "Ann", "Lee" gives " Ann Lee", with a
 * leading space.
 */
data class SearchFnFDao(
        var cardReferenceNo: String? = null,
        var firstName: String? = null,
        var fullMailingAddress: String? = null,
        var isAddressPublic: String? = null,
        var isAlreadyAddedAsBuddy: String? = null,
        var isPicturePublic: String? = null,
        var lastName: String? = null,
        var profileImage: Int = 0,
        var byteImage: ByteArray? = null
) : BaseModel() {
        val fullName: String get() = " ${if (firstName != null) firstName else ""}" +
                " ${if (lastName != null) lastName else ""}"
}
