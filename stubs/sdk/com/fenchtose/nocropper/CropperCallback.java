// Stand-in for the NoCropper library (com.fenchtose.nocropper, not served by Maven Central): told
// the result of an asynchronous crop, on the main thread.
package com.fenchtose.nocropper;

import android.graphics.Bitmap;

public abstract class CropperCallback {
    public void onStarted() {
    }

    public abstract void onCropped(Bitmap bitmap);

    public abstract void onOutOfMemoryError();
}
