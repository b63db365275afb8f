package com.i2c.mcpcc.locator;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** Loads a picture from its address into an image view, showing the placeholder (none when not positive) until it comes. */
public class ImageLoader {

    public void loadImage(Context context, String url, ImageView imageView, int placeholderResId, Callback callback) {
        if (context == null || imageView == null) {
            return;
        }
        RequestCreator request = Picasso.with(context).load(url == null || url.isEmpty() ? null : url);
        if (placeholderResId > 0) {
            request = request.placeholder(placeholderResId);
        }
        request.into(imageView, callback);
    }
}
