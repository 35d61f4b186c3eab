/*
 * Base for the image-loading engines. It holds the shared cache config, a load-time tracker and
 * process-wide counters, and it checks and normalizes request parameters before handing off to the
 * subclass hooks loadIntoViewImpl and loadImpl. loadImage sends every strategy other than
 * NETWORK_ONLY and NETWORK_AND_CACHE through loadIntoView with a null view. The two network
 * strategies go straight to loadImpl with the application context. loadIntoView falls back to the
 * view's context and to a String tag on the view, and it counts a request only once it has a
 * context, a url, and a view or listener.
 */
package org.velreren.basecore.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import org.velreren.basecore.c.c.cache.ImageConfig;

public abstract class AbstractImageLoader {
    protected ImageConfig config;
    private final String tag = "AbstractImageLoader";
    /**
     * Static, so one count covers every loader instance; it is raised in loadIntoView only after a
     * request passes all of its checks.
     */
    protected static volatile long totalLoadCount = 0;
    protected static volatile long networkLoadCount = 0;
    protected static volatile long failedLoadCount = 0;

    /**
     * ImageLoader.init replaces this through setTracker with its one shared tracker, so timings
     * from all engines land in the same averages.
     */
    protected LoadTimeTracker tracker = null;


    /**
     * Read once at class load from the system resources, so no app context is needed to know the
     * screen metrics.
     */
    protected static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    public void setTracker(LoadTimeTracker tracker) {
        this.tracker = tracker;
    }


    public AbstractImageLoader(ImageConfig config) {
        tracker = new LoadTimeTracker();
        this.config = config;
    }

    public enum LoaderType {
        LEGACY_LOADER, FRESCO_LOADER, GLIDE_LOADER
    }

    public enum ImageFormat {
        PNG, JPG, CIRCLE, GIF
    }

    public enum LoadStrategy {
        FULL_FETCH,
        /**
         * 从磁盘高速缓存加载
         */
        DISK_CACHE,
        /**
         * 从内存CACHE加载
         */
        ENCODED_MEMORY_CACHE,
        BITMAP_MEMORY_CACHE, NETWORK_ONLY, NETWORK_AND_CACHE;
    }

    public interface LoadListener {
        void onSuccess(Bitmap bitmap, String url);

        void onFailure(int failReason);
    }

    public interface LoadMarker {

    }

    /**
     * Empty by default; ImageLoader.init calls it on each engine after setTracker so a subclass
     * can pick up the global settings.
     */
    public void applyConfig(ImageLoaderConfig config) {
    }

    protected abstract void loadIntoViewImpl(Context context, ImageView imageView, String url,
                                             LoadListener imageListener, boolean isFullQuality);

    protected abstract void loadImpl(Context context, String url, LoadListener imageListener,
                                     boolean isFullQuality, LoadStrategy strategy);

    public void loadImage(Context context, String url, LoadListener imageListener, boolean isFullQuality, LoadStrategy strategy) {
        // For a cache strategy with a null listener, loadIntoView then drops the request, because
        // there is no view either; for example, DISK_CACHE with no listener never loads.
        if (strategy != LoadStrategy.NETWORK_ONLY && strategy != LoadStrategy.NETWORK_AND_CACHE) {
            loadIntoView(context, null, url, imageListener, isFullQuality);
            return;
        }
        // Unlike loadIntoView, a failed check here only logs and returns, so the listener gets no
        // onFailure call.
        if (context == null || TextUtils.isEmpty(url) || imageListener == null) {
            ImageLoaderLog.error(tag, "param context==null or url==null or imgListener==null");
            return;
        }
        loadImpl(context.getApplicationContext(), url, imageListener, isFullQuality, strategy);
    }

    /**
     * The context is always reduced to the application context before it reaches the subclass.
     */
    public void loadIntoView(Context context, ImageView imageView, String url, LoadListener imageListener, boolean isFullQuality) {
        Context actualContext = null;
        if (context != null) {
            actualContext = context.getApplicationContext();
        } else if (imageView != null && imageView.getContext() != null) {
            actualContext = imageView.getContext().getApplicationContext();
        }

        String actualUrl = "";
        if (!TextUtils.isEmpty(url)) {
            actualUrl = url;
        } else if (imageView != null && imageView.getTag() instanceof String) {
            actualUrl = (String) imageView.getTag();
        }

        if (actualContext == null || TextUtils.isEmpty(actualUrl)) {
            ImageLoaderLog.error(tag, "param context==null or url==null");
            if (imageListener != null) {
                // -1 is the failure reason whenever no context or url could be resolved.
                imageListener.onFailure(-1);
            }
            return;
        }

        // With neither a view to draw into nor a listener to notify, the result would go nowhere,
        // so the request is dropped before it is counted.
        if (imageView == null && imageListener == null) {
            ImageLoaderLog.error(tag, "param imageView==null and imgListener==null, abort this request");
            return;
        }

        ++totalLoadCount;
        ImageLoaderLog.verbose(tag, "total load image count=", totalLoadCount);

        loadIntoViewImpl(actualContext, imageView, actualUrl, imageListener, isFullQuality);
    }


    protected abstract void loadRequest(ImageRequest request);
}
