/*
 * Groups callback interfaces; ImageCallback delivers a loaded Bitmap with its tag, and an integer
 * result separately.
 */
package com.iqiyi.passportsdk.callback;

import android.graphics.Bitmap;

/**
 * 回调接口集合类
 */
public class CallbackHolder {

    public interface ImageCallback {
        /**
         * 获取到图片回调
         */
        void onImageLoaded(Bitmap image, String tag);

        /**
         * 结果回调
         */
        void onResult(int msg);
    }
}
