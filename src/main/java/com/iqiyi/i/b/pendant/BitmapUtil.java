/*
 * Static bitmap helpers: render a drawable into a bitmap scaled to 750x750, write a bitmap to a
 * file as JPEG, and recycle a bitmap while swallowing errors.
 */
package com.iqiyi.i.b.pendant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap toBitmap(Drawable drawable) {
        // Keeps alpha with ARGB_8888 unless the drawable reports itself opaque, in which case
        // RGB_565 halves memory per pixel. The intrinsic size must be positive, or createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        // Scales to a fixed square whatever the aspect ratio, so a 300x150 drawable comes out
        // stretched to 750x750.
        return Bitmap.createScaledBitmap(bitmap, 750, 750, true);
    }

    /**
     * Deletes any existing file first, compresses at JPEG quality 100 into memory, then writes the
     * bytes. An IOException is only logged, so the caller gets no signal of failure.
     */
    public static void saveBitmap(String filepath, Bitmap bitmap) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }

        ByteArrayOutputStream faceImage = new ByteArrayOutputStream();
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, faceImage);
            out.write(faceImage.toByteArray());
            out.flush();
        }catch (IOException e) {
            Logger.log("PsdkFileUtils", e.getMessage());
        } finally {
            if (out != null) {
                NetworkUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Does nothing for null or already-recycled bitmaps, and any exception is logged rather than
     * thrown.
     */
    public static void recycleBitmap(Bitmap bmp) {
        try {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            Logger.log("PsdkFileUtils", e.getMessage());
        }
    }
}
