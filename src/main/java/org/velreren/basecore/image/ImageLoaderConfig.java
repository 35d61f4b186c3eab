/*
 * Settings for the image loader, built through ImageLoaderConfigBuilder and read by
 * ImageLoader.init, the dispatcher and the engines. The builder stores the application context and
 * defaults Fresco on, Glide off and logging off. It has a setter only for the Fresco flag. Its
 * other package-private fields otherwise keep Java defaults: null references, false flags, a zero
 * pool size and a zero density scale. The config itself exposes getters only, so its values cannot
 * change after build.
 */
package org.velreren.basecore.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Dns;
import okhttp3.EventListener;

import org.velreren.basecore.image.stats.Logger;

public class ImageLoaderConfig {

    private final DiskCacheConfig diskCacheConfig;

    private Context context;
    private boolean frescoEnabled;
    private boolean glideEnabled;

    private SSLSocketFactory sslSocketFactory;
    private SSLSocketFactory insecureSslSocketFactory;
    private ExtraParamsProvider extraParamsProvider;

    private boolean logEnabled;
    private Dns dns;

    private EventListener eventListener;

    private int poolSize;
    private boolean memoryCacheEnabled;
    private float densityScale;
    private Bitmap.Config bitmapConfig;

    private boolean progressiveEnabled;
    private Logger logger;
    private ProgressiveJpegConfig progressiveJpegConfig;

    private boolean cacheEnabled;

    /**
     * Private, so instances come only from build. Each field is copied once, so changes made to
     * the builder afterwards do not reach an existing config.
     */
    private ImageLoaderConfig(ImageLoaderConfigBuilder builder) {
        context = builder.context;
        frescoEnabled = builder.frescoEnabled;
        glideEnabled = builder.glideEnabled;
        sslSocketFactory = builder.sslSocketFactory;
        insecureSslSocketFactory = builder.insecureSslSocketFactory;
        extraParamsProvider = builder.extraParamsProvider;
        logEnabled = builder.logEnabled;
        dns = builder.dns;
        eventListener = builder.eventListener;
        poolSize = builder.poolSize;
        memoryCacheEnabled = builder.memoryCacheEnabled;
        densityScale = builder.densityScale;
        progressiveEnabled = builder.progressiveEnabled;
        bitmapConfig = builder.bitmapConfig;
        cacheEnabled = builder.cacheEnabled;
        progressiveJpegConfig = builder.progressiveJpegConfig;
        logger = builder.logger;
        diskCacheConfig = builder.diskCacheConfig;
    }

    public static class ImageLoaderConfigBuilder {
        Context context;
        /**
         * 默认为真，执行 init 时会尝试初始化 Fresco
         * 既想切换 fresco 为假, 又要使用fresco，则在首次使用fresco是使用 ImageLoader.initFresco 进行初始化
         */
        boolean frescoEnabled;
        boolean glideEnabled;
        boolean progressiveEnabled;
        boolean memoryCacheEnabled;
        float densityScale;
        boolean cacheEnabled;
        Bitmap.Config bitmapConfig;

        SSLSocketFactory sslSocketFactory;
        SSLSocketFactory insecureSslSocketFactory;
        ExtraParamsProvider extraParamsProvider;

        boolean logEnabled;
        Dns dns;
        DiskCacheConfig diskCacheConfig;

        EventListener eventListener;

        int poolSize;

        /**
         * Fresco 渐进式展现配置
         */
        ProgressiveJpegConfig progressiveJpegConfig;

        Logger logger;

        /**
         * Throws a NullPointerException for a null context, because getApplicationContext is
         * called on it directly. Storing the application context rather than the given one keeps
         * an activity from being held by the config.
         */
        public ImageLoaderConfigBuilder(Context context) {
            this.context = context.getApplicationContext();
            frescoEnabled = true;
            glideEnabled = false;
            logEnabled = false;
        }

        /**
         * 设置是否启用 Fresco 图片加载引擎
         */
        public ImageLoaderConfigBuilder setFrescoEnabled(boolean frescoEnabled) {
            this.frescoEnabled = frescoEnabled;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * ImageLoader.init reads this to decide whether to build a Fresco engine. The dispatcher reads
     * it too, but also needs a registered Fresco engine before choosing one.
     */
    public boolean isFrescoEnabled() {
        return frescoEnabled;
    }

    /**
     * ImageLoader.init builds and registers a Glide engine only when this is true.
     */
    public boolean isGlideEnabled() {
        return glideEnabled;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public SSLSocketFactory getInsecureSslSocketFactory() {
        return insecureSslSocketFactory;
    }

    public ExtraParamsProvider getExtraParamsProvider() {
        return extraParamsProvider;
    }
    /**
     * ImageLoader.init copies this value into ImageLoaderLog.enabled.
     */
    public boolean isLogEnabled() {
        return logEnabled;
    }

    public Dns getDns() {
        return dns;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public int getPoolSize() { return poolSize; }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public boolean isProgressiveEnabled() {
        return progressiveEnabled;
    }

    /**
     * ImageLoader keeps this logger only when Fresco is enabled and the value is non-null;
     * otherwise the logger from an earlier init stays in place.
     */
    public Logger getLogger() {
        return logger;
    }

    public float getDensityScale() {
        return densityScale;
    }

    public DiskCacheConfig getDiskCacheConfig() {
        return diskCacheConfig;
    }

    /**
     * Supplies a map of extra values when asked; the config stores only the provider and never
     * calls it.
     */
    public interface ExtraParamsProvider {
        Map<String, Object> getExtraParams();
    }
}
