/*
 * Holds one mini-statement entry as Gson reads it. Each upper-case JSON key fills a nullable
 * property. Amounts and dates stay raw strings with no parsing here. The device type and icon are
 * nested objects read by their own classes.
 */
package com.i2c.mcpcc.mycard.dao

import com.google.gson.annotations.SerializedName
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.disputedcases.models.disputedetaildao.IconURLObj

/**
 * Property names do not always echo their keys: LOCATION fills merchantName, CUST fills
 * cardAcceptorId and TRANSROWID fills transId. A property can be renamed freely, but editing a
 * SerializedName string changes which JSON key is read. Every parameter defaults to null, so
 * absent keys stay null.
 */
data class MiniStatementDao(
        @SerializedName("ARN")
        var aRN: String? = null,
        @SerializedName("MCC")
        var mCC: String? = null,
        @SerializedName("ACCPTDETAILS")
        var acceptorNameAndLocation: String? = null,
        @SerializedName("ACCTNMBR")
        var accountNumber: String? = null,
        @SerializedName("ADDITIONALINFO")
        var additional: String? = null,
        @SerializedName("AMT")
        var amount: String? = null,
        @SerializedName("BUSDATE")
        var businessDate: String? = null,
        @SerializedName("CUST")
        var cardAcceptorId: String? = null,
        @SerializedName("DESCRIPTION")
        var description: String? = null,
        @SerializedName("DEVICEIDENTIFIER")
        var deviceId: String? = null,
        @SerializedName("DEVICETYPE")
        var deviceType: DeviceType? = null,
        @SerializedName("LOCATION")
        var merchantName: String? = null,
        @SerializedName("MESSAGETYPEIDENTIFIER")
        var messageTypeIdentifier: String? = null,
        @SerializedName("TRANSDATE")
        var transDate: String? = null,
        @SerializedName("TRANSROWID")
        var transId: String? = null,
        @SerializedName("TRANSTYPEID")
        var transTypeId: String? = null,
        @SerializedName("CURRENCY_CODE")
        var currencyCode: String? = null,
        @SerializedName("CURRENCY_SYMBOL")
        var currencySymbol: String? = null,
        @SerializedName("Icon")
        var iconURLObj: IconURLObj? = null
) : BaseModel()
