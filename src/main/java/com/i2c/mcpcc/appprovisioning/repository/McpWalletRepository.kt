/*
 * Asks WalletService for a card's wallet enrolment payload, sending cardReferenceNo and authToken
 * as the request map. The outcome goes to an EnrollmentPayloadCallback, and the call runs
 * asynchronously through Retrofit's enqueue.
 */
package com.i2c.mcpcc.appprovisioning.repository

import android.app.Activity
import com.i2c.mcpcc.appprovisioning.api.WalletService
import com.i2c.mcpcc.appprovisioning.model.Payload
import com.i2c.mcpcc.interfaces.callbacks.EnrollmentPayloadCallback
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse

class McpWalletRepository {

    /** The server's enrolment data of the card; a failure is shown, then told to the callback. */
    fun getPayload(authToken: String, cardRefNo: String, activity: Activity, callback: EnrollmentPayloadCallback) {
        AppManager.getServiceManager().getService(WalletService::class.java)
            .getEnrollmentPayload(mapOf("cardReferenceNo" to cardRefNo, "authToken" to authToken))
            .enqueue(object : RetrofitCallback<ServerResponse<Payload>>(activity) {
                override fun onSuccess(response: ServerResponse<Payload>) {
                    callback.onPayloadReceived(response.responsePayload)
                }

                override fun onError(responseCode: ResponseCodes) {
                    // The base callback's handling comes first; only then does the callback get
                    // the code and description, so a caller reacting to the error does so after it
                    // was shown.
                    super.onError(responseCode)
                    callback.onError(responseCode.code, responseCode.description)
                }
            })
    }
}
