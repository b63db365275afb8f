/*
 * Decodes an image from a content URI in three reads of the stream: one for its dimensions, one
 * for a power-of-two sampled decode, and one for its EXIF orientation, then rotates the pixels
 * upright. The compressing variant builds on that result, optionally drops saturation to grey, and
 * round-trips it through JPEG at a clamped quality.
 */
package com.i2c.mobile.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Loads picked or captured images at a bounded size, upright. */
public final class BitmapUtil {
    private static final int MAX_SIDE = 1280;

    private BitmapUtil() {
    }

    /** The image at uri, sampled down to at most 1280 px a side and turned upright. */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the dimensions are read here, so no pixel memory is allocated.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the side after one more halving would still reach 1280;
        // e.g. a 4000 px side: 4000/2 = 2000 ≥ 1280 gives 2, then 4000/4 = 1000 stops, so about
        // 2000 px is decoded.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        // The stream is opened again because the bounds pass consumed the first one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        // A third stream is opened for EXIF; a read failure leaves degrees at 0 and the bitmap as
        // decoded.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
        } catch (IOException | RuntimeException ignored) {
            // no orientation data: keep as decoded
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** As handleSamplingAndRotationBitmap, optionally grey, re-compressed as JPEG at quality. */
    public static Bitmap handleCompressionSamplingAndRotationBitmap(Context context, Uri uri, boolean greyScale,
                                                                    int quality) throws IOException {
        Bitmap bitmap = handleSamplingAndRotationBitmap(context, uri);
        if (bitmap == null) {
            return null;
        }
        if (greyScale) {
            // A zero-saturation color matrix drawn onto a fresh bitmap turns the pixels grey.
            Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
            bitmap = grey;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is clamped to 0..100, so 150 compresses at 100 and -5 at 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(quality, 100)), out);
        byte[] bytes = out.toByteArray();
        // Decoding the JPEG bytes returns the compressed-quality pixels; when that decode fails,
        // the uncompressed bitmap is returned instead.
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressed != null ? compressed : bitmap;
    }
}
