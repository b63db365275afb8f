// Stand-in for the Thales wallet SDK: what an enrolment tells the app.
package com.thales.thales_sdk.sdk.operations.listener;

public interface EnrollmentOperationListener {
    /** The issuer's terms (HTML) that the user must accept or decline (MCPWalletOperations.termsAndConditionAction). */
    void showTermsAndConditionPage(String pageHtml);

    void onEnrollmentComplete();

    void onEnrollmentError(String status);

    void isCardActivationRequired();

    void isVerificationRequired(String[] verificationTypes);

    /** The wallet's push: an enrolment has finished, the enrolled cards changed. */
    void onEnrollmentPushReceived();

    void onPayloadError(String pushProcessResumedStatus);
}
