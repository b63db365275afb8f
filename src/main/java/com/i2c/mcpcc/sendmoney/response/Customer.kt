/*
 * Holds one customer's name, birth date, address, phone numbers, email, gender, user id and card
 * reference. Every text field is nullable and defaults to null. The one non-null field,
 * isExpanded, starts false and carries a display state rather than customer data.
 */
package com.i2c.mcpcc.sendmoney.response

import com.i2c.mcpcc.base.BaseModel

data class Customer(
    var firstName: String? = null,

    var lastName: String? = null,

    var dob: String? = null,

    var address1: String? = null,

    var address2: String? = null,

    var city: String? = null,

    var state: String? = null,

    var zipCode: String? = null,

    var country: String? = null,

    var mobileNo: String? = null,

    var homePhone: String? = null,

    var workPhone: String? = null,

    var emailAddress: String? = null,

    var gender: String? = null,

    var middleName: String? = null,

    var userId: String? = null,

    var cardReferenceNo: String? = null,

    var isExpanded: Boolean = false

) : BaseModel()
