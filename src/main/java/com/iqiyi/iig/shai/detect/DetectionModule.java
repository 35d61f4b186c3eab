/*
 * Static JNI entry points into the native library, which throw UnsatisfiedLinkError if it is not
 * loaded; DetectionManager calls them only after checkLibrary reports the library usable.
 */
package com.iqiyi.iig.shai.detect;

import android.content.Context;

import java.nio.ByteBuffer;

public class DetectionModule {

    public static native void nativeOpen(Context ctx);

    public static native void nativeClose();

    public static native boolean nativeDetect(byte[] data, String param);

    public static native String nativeCommand(String cmd, String param);

    public static native String nativeGetDetectResult();

    public static native int[] nativeGetbyte(int out_w, int out_h, long model_mask);

    public static native boolean qyCreateModelWithBuffer(ByteBuffer buffer, String modelPath);
}
