/*
 * Delivers a requested enrollment payload, or an error code with its description.
 */
package com.i2c.mcpcc.interfaces.callbacks

import com.i2c.mcpcc.appprovisioning.model.Payload

interface EnrollmentPayloadCallback {
    fun onPayloadReceived(payload: Payload)

    fun onError(errorCode: String, errorDescription: String)
}
