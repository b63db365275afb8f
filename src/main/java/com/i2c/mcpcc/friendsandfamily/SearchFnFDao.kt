package com.i2c.mcpcc.friendsandfamily

import com.i2c.mcpcc.base.BaseModel

/**
 * fullName is set once at construction and ignores later name edits; "Ann", "Lee" gives " Ann
 * Lee", with a leading space.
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
        var byteImage: ByteArray? = null,
        val fullName: String = " ${if (firstName != null) firstName else ""}" +
                " ${if (lastName != null) lastName else ""}"
) : BaseModel()
