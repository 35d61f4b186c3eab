/*
 * Static entry point that builds the engine set in init and routes each load through an
 * ImageLoaderDispatcher. init always registers the legacy engine and adds the Glide and Fresco
 * engines only when the config enables them. All engines share one ImageConfig, one OkHttpClient
 * and the static tracker. loadImageWithStrategy wraps the arguments in an ImageRequest, asks the
 * dispatcher for an engine and passes the original arguments to that engine. If init has not run,
 * the first load creates a dispatcher with no engines, so pickLoader returns null and the request
 * is skipped without any callback.
 */
package org.velreren.basecore.image;

import android.content.Context;

import okhttp3.OkHttpClient;

import org.velreren.basecore.c.c.cache.ImageConfig;
import org.velreren.basecore.c.c.cache.LegacyImageLoader;
import org.velreren.basecore.c.c.imageloader.GlideImageLoaderImpl;
import org.velreren.basecore.c.c.network.FrescoImageLoader;
import org.velreren.basecore.image.stats.Logger;

/**
 * 图片加载Facade，支持多加载引擎
 * 初始化时需要调用 init() 方法进行图片加载配置
 */
public class ImageLoader {

    /**
     * Null until init or the first load; each init call replaces it along with all of its engines.
     */
    private static ImageLoaderDispatcher dispatcher;

    /**
     * Shared by every engine that init creates, so load times from all engines are averaged
     * together.
     */
    public static final LoadTimeTracker tracker = new LoadTimeTracker();
    private static Logger customLogger;

    public static void init(ImageLoaderConfig config) {
        // 初始化配置
        dispatcher = new ImageLoaderDispatcher(config);

        ImageConfig imageConfig = new ImageConfig(5, true);
        // 创建默认的OkHttpClient
        OkHttpClient okHttpClient = OkHttpClientFactory.create(config);

        AbstractImageLoader legacyImageLoader = new LegacyImageLoader(imageConfig, okHttpClient);
        legacyImageLoader.setTracker(tracker);
        legacyImageLoader.applyConfig(config);
        dispatcher.setLoader(AbstractImageLoader.LoaderType.LEGACY_LOADER, legacyImageLoader);

        ImageLoaderLog.enabled = config.isLogEnabled();
        if (config.isGlideEnabled()) {
            AbstractImageLoader glideLoader = new GlideImageLoaderImpl(imageConfig, okHttpClient);
            glideLoader.setTracker(tracker);
            glideLoader.applyConfig(config);
            dispatcher.setLoader(AbstractImageLoader.LoaderType.GLIDE_LOADER, glideLoader);
        }
        if (config.isFrescoEnabled()) {
            AbstractImageLoader frescoLoader = new FrescoImageLoader(imageConfig, okHttpClient);
            frescoLoader.setTracker(tracker);
            frescoLoader.applyConfig(config);
            // Kept from the previous init unless Fresco is enabled and a logger is set.
            if (config.getLogger() != null) {
                customLogger = config.getLogger();
            }
            dispatcher.setLoader(AbstractImageLoader.LoaderType.FRESCO_LOADER, frescoLoader);
        }
    }

    /**
     * init Fresco.
     */
    @Deprecated
    public static void initFresco(Context context) {
        // The config forces Fresco on, so the check below always passes; Fresco is started
        // directly, and no Fresco engine is registered with the dispatcher.
        notifyTracker();

        ImageLoaderConfig config = new ImageLoaderConfig.ImageLoaderConfigBuilder(context)
                .setFrescoEnabled(true)
                .build();
        if (config.isFrescoEnabled()) {
            FrescoImageLoader.initFresco(context, OkHttpClientFactory.create(config), config);
        }
    }

    /**
     * 用 NETWORK_ONLY 策略加载图片
     */
    public static void loadImage(Context context, String url, boolean isFullQuality, AbstractImageLoader.LoadListener loadListener) {
        // notifyTracker runs here and again inside loadImageWithStrategy, so this path reports
        // twice per call.
        notifyTracker();
        loadImageWithStrategy(context, url, isFullQuality, loadListener, AbstractImageLoader.LoadStrategy.NETWORK_ONLY);
    }

    /**
     * 用指定策略加载图片
     */
    public static void loadImageWithStrategy(Context context, String url, boolean isFullQuality, AbstractImageLoader.LoadListener loadListener, AbstractImageLoader.LoadStrategy strategy) {
        notifyTracker();

        // Only context, url, forceNetwork and listener go into the request, and it is used only to
        // pick an engine. The request keeps the builder's default strategy, and the real strategy
        // is passed separately below.
        ImageRequest request = new ImageRequest.ImageRequestBuilder2()
                .setContext(context)
                .setUrl(url)
                .setForceNetwork(isFullQuality)
                .setListener(loadListener)
                .build();

        if (dispatcher == null) {
            ImageLoaderConfig config = new ImageLoaderConfig.ImageLoaderConfigBuilder(context)
                    .setFrescoEnabled(true)
                    .build();
            dispatcher = new ImageLoaderDispatcher(config);
        }

        AbstractImageLoader loader = dispatcher.pickLoader(request);
        if (loader != null) {
            // The engine gets the raw arguments rather than the request, so a null or empty url
            // reaches loadImage unchanged.
            loader.loadImage(context, url, loadListener, isFullQuality, strategy);
        }
    }

    /**
     * Reports to the registered TrackerCallback, or to a no-op callback when none is set.
     */
    private static void notifyTracker() {
        TrackerHolder.getTracker().report();
    }
}
