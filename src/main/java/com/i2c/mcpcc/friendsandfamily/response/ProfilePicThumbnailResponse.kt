/*
 * Pairs a search identifier string with an optional ProfileImageDao; both stay null unless
 * assigned.
 */
package com.i2c.mcpcc.friendsandfamily.response

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.ProfileImageDao

data class ProfilePicThumbnailResponse(
        var searchIdentifier: String? = null,
        var profileImage: ProfileImageDao? = null
) : BaseModel()
