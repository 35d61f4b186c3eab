/*
 * Decodes image bytes into bitmaps scaled down to roughly screen size, and crops bitmaps into
 * circles. decodeStream reads a stream fully into memory with readStream, then hands the bytes to
 * decodeBytes. decodeBytes first reads only the image bounds, then derives a sample size from the
 * screen's pixel count and longer side through calculateSampleSize and computeSampleSize, and then
 * decodes again with that size. toCircle works on its own: it draws the centered square of a
 * bitmap through a shader into a new transparent bitmap.
 */
package org.velreren.basecore.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    public static Bitmap decodeStream(Context context, InputStream inputStream) {
        byte[] bytes = readStream(inputStream);
        return decodeBytes(context, bytes);
    }


    public static Bitmap decodeBytes(Context context, byte[] bytes) {
        // 目标像素：宽*高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, so the sample size is chosen before
        // any pixels are allocated.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int targetDensity = metrics.densityDpi;
            // The longer screen side caps each image side, and the screen's pixel count caps the
            // total area.
            int maxWidth = width > height ? width : height;
            int pixelTarget = width * height;
            int targetSampleSize = calculateSampleSize(options, maxWidth, pixelTarget);
            options.inTargetDensity = targetDensity;
            options.inSampleSize = targetSampleSize;
            options.inJustDecodeBounds = false;
            options.inDither = true;
            options.inPurgeable = true;
            options.inInputShareable = true;

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError error) {
            System.gc();
        }
        // Null when decoding fails or memory runs out, so callers must check the result.
        return bitmap;
    }

    public static Bitmap toCircle(Bitmap source) {
        Bitmap result = null;
        final int sWidth = source.getWidth();
        final int sHeight = source.getHeight();
        // The output is a min-by-min square; a 300x200 source gives a 200x200 bitmap with radius
        // 100.
        final int min = Math.min(sWidth, sHeight);

        int radius = min / 2;
        result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        if (sWidth > sHeight) {
            // The division is done in integers before the float conversion; for 301x200,
            // (301-200)/2 is 50, which shifts the shader 50 pixels left so the middle of the wide
            // side is drawn.
            float dx = -((sWidth - min) / 2);
            matrix.setTranslate(dx, 0);
        } else {
            float dy = -((sHeight - min) / 2);
            matrix.setTranslate(0, dy);
        }
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        // clear canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawCircle(radius, radius, radius, paint);
        // free
        canvas.setBitmap(null);
        return result;
    }

    /**
     * Reads in 4096-byte chunks until read returns -1. On IOException it logs and returns an empty
     * array. The caller keeps ownership of inputStream, which is not closed here.
     */
    private static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int len = inputStream.read(buffer);
                if (-1 == len) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (IOException e) {
            ImageLoaderLog.error("BitmapUtil", e);
        } finally {
            try {
                outputStream.close();
            } catch (IOException ignored) {}
        }
        return new byte[]{};
    }

    /**
     * Rounds up to a power of two for sizes up to 8, and to a multiple of 8 above that: 3 becomes
     * 4, 8 stays 8, 9 becomes 16, and 20 becomes 24.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int maxDimensionSize,
                                          int pixelTarget) {
        int initialSize = computeSampleSize(options, maxDimensionSize, pixelTarget);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Passing -1 for either limit disables that limit. Example: a 4000x3000 image on a 1080x1920
     * screen gives ceil(sqrt(12000000/2073600)) = 3 from the pixel count. It gives
     * min(floor(4000/1920), floor(3000/1920)) = 1 from the side length. Since 1 < 3 the result is
     * 3, which calculateSampleSize rounds to 4.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int maxDimensionSize, int pixelTarget) {
        double width = options.outWidth;
        double height = options.outHeight;

        final double sizeFromTarget =
                pixelTarget == -1 ? 1 : Math.ceil(Math.sqrt(width * height / pixelTarget));
        final double sizeFromBound =
                maxDimensionSize == -1 ? 128 :
                        (int) Math.min(Math.floor(width / maxDimensionSize),
                                Math.floor(height / maxDimensionSize));

        int lowerBound = (int) sizeFromTarget;
        // When the per-side size is below the pixel-count size, the pixel-count size is returned.
        // Otherwise the per-side size is used, unless its limit is -1.
        if (sizeFromBound < sizeFromTarget) {
            return lowerBound;
        }
        if (pixelTarget == -1 && maxDimensionSize == -1) {
            return 1;
        }
        return maxDimensionSize == -1 ? lowerBound : (int) sizeFromBound;
    }
}
