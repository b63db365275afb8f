// Stand-in for the NoCropper library (com.fenchtose.nocropper, not served by Maven Central): what
// an asynchronous crop request answered.
package com.fenchtose.nocropper;

public enum CropState {
    STARTED, FAILURE_GESTURE_IN_PROCESS
}
