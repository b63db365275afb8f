// Stand-in for the Thales wallet SDK: the states of a card's enrolment into the phone wallet.
package com.thales.thales_sdk.sdk.enrollment;

public enum TshEnrollmentState {
    WAITING_FOR_TERMS,
    ENROLLED,
    FAILED
}
