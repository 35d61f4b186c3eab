/*
 * Tells whether a bitmap holds a compiled nine-patch chunk, and wraps such a bitmap in a drawable
 * that stretches by that chunk. createNinePatchDrawable reads the chunk without checking it, so
 * the test comes first.
 */
package com.hyphenate.easeui.exception;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Chat skin bubbles may be compiled nine-patch images; these stretch like the bubble drawables.
 */
public class NinePatchUtil {

    public static boolean isNinePatchBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        return chunk != null && NinePatch.isNinePatchChunk(chunk);
    }

    /**
     * Expects a bitmap that passed isNinePatchBitmap; the new empty Rect gives the drawable zero
     * padding.
     */
    public static NinePatchDrawable createNinePatchDrawable(Context context, Bitmap bitmap, String srcName) {
        return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), srcName);
    }
}
