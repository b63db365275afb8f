/*
 * Wraps the card wallet SDK operations for screens and runs card enrollment as a two-step chain.
 * McpWalletRepository first fetches an enrollment payload, then the SDK is started with that
 * payload's crypto data and jwt. The SDK's states are forwarded through a LiveData that the caller
 * gets at once. Payload failures do not go through that LiveData; they go to the listener stored
 * by registerPushBroadCast. For that reason, registerPushBroadCast must run before startEnrollment
 * gets a payload result.
 */
package com.i2c.mcpcc.appprovisioning.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.i2c.mcpcc.appprovisioning.model.Payload
import com.i2c.mcpcc.appprovisioning.repository.McpWalletRepository
import com.i2c.mcpcc.interfaces.callbacks.EnrollmentPayloadCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.thales.thales_sdk.sdk.CardData
import com.thales.thales_sdk.sdk.enrollment.TshEnrollmentState
import com.thales.thales_sdk.sdk.helpers.CardWrapper
import com.thales.thales_sdk.sdk.operations.MCPWalletOperations
import com.thales.thales_sdk.sdk.operations.listener.EnrollmentOperationListener
import com.thales.thales_sdk.sdk.operations.model.Card

class MCPWalletEnrollmentViewModel : ViewModel() {

    /**
     * Each startEnrollment call replaces this with its own MediatorLiveData, so it always points
     * at the latest attempt.
     */
    private var enrollmentLiveData: LiveData<TshEnrollmentState> = MutableLiveData()
    private val mcpWalletOperations: MCPWalletOperations = MCPWalletOperations()
    private val mcpWalletRepository = McpWalletRepository()
    /**
     * Only registerPushBroadCast sets this. If a payload callback fires before that call, reading
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var enrollmentOperationListener: EnrollmentOperationListener

    fun getAlreadyEnrolledCards(activity: Activity): LiveData<List<Card>> =
        mcpWalletOperations.getAlreadyEnrolledCards(activity)

    fun activateEnrolledCard(activity: Activity, cardId: String) =
        mcpWalletOperations.activateCard(activity, cardId)

    fun suspendEnrolledCard(activity: Activity, cardId: String) =
        mcpWalletOperations.suspendEnrolledCard(activity, cardId)

    fun makeDefaultEnrolledCard(activity: Activity, cardId: String) =
        mcpWalletOperations.makeCardDefault(activity, cardId)

    fun deleteEnrolledCard(activity: Activity, cardId: String) =
        mcpWalletOperations.deleteEnrolledCard(activity, cardId)

    fun invokePayment(
        cardId: String,
        activity: Context,
        cardPaymentDelegate: CardWrapper.CardPaymentDelegate
    ) =
        mcpWalletOperations.invokePayment(cardId, activity, cardPaymentDelegate)

    fun submitIdvChannel(id: Int) =
        mcpWalletOperations.submitIdvSelectedChannel(id)

    fun termsAndConditionAction(action: Boolean) =
        mcpWalletOperations.termsAndConditionAction(action)

    fun checkNFCSupport(activity: Activity): Boolean =
        mcpWalletOperations.checkIsDeviceHasNFC(activity)

    /**
     * Keeps the listener for startEnrollment's error path. The returned receiver is the one to
     * hand back to unRegisterPushBroadcast.
     */
    fun registerPushBroadCast(activity: Activity, operationListener: EnrollmentOperationListener): BroadcastReceiver {
        this.enrollmentOperationListener = operationListener
        return mcpWalletOperations.registerNotificationBroadCast(activity, operationListener)
    }

    fun unRegisterPushBroadcast(broadcastReceiver: BroadcastReceiver) =
        mcpWalletOperations.unRegisterNotificationBroadCast(broadcastReceiver)


    /**
     * Each call creates a fresh, empty MediatorLiveData. It gets values only after the payload
     * fetch succeeds and the SDK returns a state stream; on any failure it stays empty and the
     * error goes to the listener.
     */
    fun startEnrollment(
        activity: Activity,
        cardData: CardData
    ): LiveData<TshEnrollmentState> {

        val enrollmentStates = MediatorLiveData<TshEnrollmentState>()
        enrollmentLiveData = enrollmentStates
        mcpWalletRepository.getPayload(
            cardData.authToken, cardData.cardRefNo, activity,
            object : EnrollmentPayloadCallback {
                override fun onPayloadReceived(payload: Payload) {
                    // A payload without paymentCryptoData or jwt, or a null SDK answer, is told to
                    // the listener as a payload error.
                    val sdkStates = payload.paymentCryptoData?.let { paymentCryptoData ->
                        payload.jwt?.let { jwt ->
                            mcpWalletOperations.startEnrollment(activity, paymentCryptoData, jwt)
                        }
                    }
                    if (sdkStates == null) {
                        enrollmentOperationListener.onPayloadError(ResponseCodes.SERVER_ERROR.code)
                        return
                    }
                    // Copies every SDK state into the LiveData handed back to the caller, so its
                    // observers see the SDK stream unchanged.
                    enrollmentStates.addSource(sdkStates) { enrollmentStates.value = it }
                }

                override fun onError(errorCode: String, errorDescription: String) {
                    // Only the code reaches the listener; errorDescription is not passed on.
                    enrollmentOperationListener.onPayloadError(errorCode)
                }
            })
        // Returns the LiveData that onPayloadReceived feeds with the SDK's enrollment states.
        return enrollmentStates
    }
}
