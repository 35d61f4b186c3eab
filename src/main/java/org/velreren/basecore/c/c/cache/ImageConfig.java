package org.velreren.basecore.c.c.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The bitmap memory cache the image loaders share, keyed by url. It takes 1/memoryCacheRatio of
 * the VM's maximum memory; with the cache disabled nothing is kept.
 */
public class ImageConfig {
    private final boolean memoryCacheEnabled;
    private final LruCache<String, Bitmap> memoryCache;

    public ImageConfig(int memoryCacheRatio, boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / Math.max(1, memoryCacheRatio));
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, maxKb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmap(String key) {
        if (!memoryCacheEnabled || key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (!memoryCacheEnabled || key == null || bitmap == null) {
            return;
        }
        memoryCache.put(key, bitmap);
    }
}
