/*
 * Carries one contact's social media profile details, with every field nullable and defaulting to
 * null, so an instance can be built with no arguments and filled in later through its mutable
 * properties.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel
import java.util.Date

/**
 * The generated equals, hashCode and copy cover all twenty-one properties; birthday stays a String
 * while updatedTime is a Date.
 */
data class SocialMediaContact(
        var name: String? = null,
        var userId: String? = null,
        var firstName: String? = null,
        var middleName: String? = null,
        var lastName: String? = null,
        var link: String? = null,
        var bio: String? = null,
        var about: String? = null,
        var relationshipStatus: String? = null,
        var religion: String? = null,
        var website: String? = null,
        var birthday: String? = null,
        var email: String? = null,
        var timezone: Double? = null,
        var verified: Boolean? = null,
        var gender: String? = null,
        var locale: String? = null,
        var hometown: String? = null,
        var updatedTime: Date? = null,
        var thirdPartyId: String? = null,
        var profilePictureURL: String? = null

) : BaseModel()
