// Stand-in for the NoCropper library (com.fenchtose.nocropper, not served by Maven Central): the
// image cropper view. It shows the bitmap set (scaled to fit); a crop gives the whole bitmap, and
// the crop matrix is the view's zoom and offset, which gestures never change here.
package com.fenchtose.nocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropperView extends FrameLayout {

    /** Told when a gesture starts and ends; the answer says whether the grid shows. */
    public interface GridCallback {
        boolean onGestureStarted();

        boolean onGestureCompleted();
    }

    private final ImageView imageView;
    private Bitmap bitmap;
    private CropMatrix matrix = new CropMatrix();

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        imageView.setImageBitmap(bm);
    }

    public void initWithFitToCenter(boolean fitToCenter) {
        imageView.setScaleType(fitToCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    }

    /** Removes the bitmap. */
    public void release() {
        setImageBitmap(null);
    }

    public CropMatrix getCropMatrix() {
        return matrix;
    }

    public void setCropMatrix(CropMatrix matrix, boolean animate) {
        this.matrix = matrix;
    }

    /** Crops (here: the whole bitmap) and reports it on the main thread. */
    public CropState getCroppedBitmapAsync(final CropperCallback callback) {
        final Bitmap result = bitmap;
        callback.onStarted();
        post(() -> callback.onCropped(result));
        return CropState.STARTED;
    }

    public void setGestureEnabled(boolean enabled) {
    }

    public void setDebug(boolean debug) {
    }

    public void setMakeSquare(boolean makeSquare) {
    }

    public void setMaxZoom(float zoom) {
    }

    public void setGridCallback(GridCallback callback) {
    }
}
