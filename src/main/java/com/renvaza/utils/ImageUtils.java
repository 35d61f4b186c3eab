package com.renvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Turns a still image into video frames: loads it from a uri and converts it to NV21 (the camera's frame
 * format) for the fake-camera stream.
 */
public class ImageUtils {

    /** The image at the uri, or null when it cannot be read. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The top-left width x height of the bitmap (whose full size is srcWidth x srcHeight) as NV21: the Y
     * plane, then interleaved V/U samples for each 2x2 block.
     */
    public static byte[] getYUVByBitmap(Bitmap bitmap, int width, int height, int srcWidth, int srcHeight) {
        int[] argb = new int[srcWidth * srcHeight];
        bitmap.getPixels(argb, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        byte[] yuv = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * srcWidth + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return yuv;
    }
}
