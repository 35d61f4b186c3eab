/*
 * Supplies the bitmap memory cache limits for the image pipeline by sizing the cache from the
 * device's per-app memory class and a ratio given at construction. get() builds new params on each
 * call from the current API level and memory class.
 */
package org.velreren.basecore.c.c.network;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class BitmapCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;
    private float  ratio;

    public BitmapCacheParamsSupplier(Context context,float ratio) {
        this.ratio = ratio;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * On Lollipop and later the cache holds at most 128 entries and the eviction queue is capped
     * at 16 MB. Earlier releases allow 256 entries and leave the eviction queue uncapped.
     */
    public MemoryCacheParams getCacheParams(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MemoryCacheParams(
                computeMaxSize(),
                128,
                16 * ByteConstants.MB,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE
            );
        }else{
            return new MemoryCacheParams(
                computeMaxSize(),
                256,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);
        }

    }

    /**
     * 计算最大内存的大小
     * @return the max size;
     */
    private int computeMaxSize(){
        int memoryClass = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);

        // Memory classes under 32 MB get 4 MB and those under 64 MB get 6 MB, whatever the ratio.
        // Otherwise the ratio scales the class: a 192 MB class with ratio 0.25 yields 48 MB.
        if(memoryClass < 32*ByteConstants.MB) {
            return 4*ByteConstants.MB;
        }else if(memoryClass < (64 * ByteConstants.MB)){
            return 6*ByteConstants.MB;
        }
        // HC 以下版本使用固定大小
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 8 * ByteConstants.MB;
        }
        return Math.round((memoryClass * this.ratio));
    }

    @Override
    public MemoryCacheParams get() {
        return getCacheParams();
    }
}
