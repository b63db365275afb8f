/*
 * Wraps one image view in the widget frame and sets its picture from a resource, drawable or
 * bitmap, optionally clipped to a circle. applyProperties runs the base properties first. It then
 * loads the drawable named by IMG_NAME, tints it with IMG_COLOR and uses TEXT as the content
 * description. Each of these steps is skipped when its property yields nothing, so earlier values
 * stay.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.i2c.mobile.base.databases.PropertyId;

/** An image: IMG_NAME names the drawable, IMG_COLOR tints it. */
public class ImageWidget extends AbstractWidget {

    protected final ImageView imageView;

    public ImageWidget(Context context) {
        this(context, null);
    }

    public ImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new AppCompatImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "ImageWgt";
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setBitmapImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setBitmapImageCircular(Bitmap bitmap) {
        // A null bitmap clears the image instead of reaching the drawable factory.
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // Circular mode clips the bitmap to a circle sized from its shorter side.
        d.setCircular(true);
        imageView.setImageDrawable(d);
    }

    public void showImage(boolean show) {
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        // An id of 0 counts as no drawable and keeps the current image.
        int id = drawableId(getPropertyValue(PropertyId.IMG_NAME.getPropertyId()));
        if (id != 0) setImage(id);
        Integer c = parseColor(getPropertyValue(PropertyId.IMG_COLOR.getPropertyId()));
        // The color filter stays on the view, so images set later through setImage are tinted too.
        if (c != null) imageView.setColorFilter(c);
        String desc = getPropertyText(PropertyId.TEXT);
        // A missing TEXT keeps any earlier description.
        if (desc != null) imageView.setContentDescription(desc);
    }
}
