/*
 * Loads images through Fresco for the app's image-loader abstraction. applyConfig initializes
 * Fresco once per process, setting memory-cache sizing, bitmap format, progressive JPEG, disk
 * cache and network fetcher. Each load request turns its URL into a form Fresco accepts, tags the
 * target view with it and sets a placeholder. It then takes one of two paths: a Drawee controller
 * when the view is a SimpleDraweeView and there is no listener, or else a pipeline fetch whose
 * decoded bitmap is copied and handed over on the main thread. Completion callbacks report to the
 * inherited tracker, and bitmaps from the fetch path are stored in the config's bitmap cache.
 */
package org.velreren.basecore.c.c.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.velreren.basecore.image.AbstractImageLoader;
import org.velreren.basecore.image.ImageLoaderConfig;
import org.velreren.basecore.image.ImageLoaderLog;
import org.velreren.basecore.image.ImageRequest;
import org.velreren.basecore.image.stats.Logger;
import org.velreren.basecore.c.c.cache.ImageConfig;

/**
 * 基于 Fresco 的图片加载实现
 */

public class FrescoImageLoader extends AbstractImageLoader {
    private static final String TAG = "FrescoImageLoaderImpl";

    public static final int processorCount = Runtime.getRuntime().availableProcessors();

    /**
     * Class looked up by name, shared by all instances. It stays null until a lookup succeeds.
     */
    private static Class<?> qiyiDraweeViewClass = null;
    private final OkHttpClient okHttpClient;
    private final Executor executor;

    public FrescoImageLoader(ImageConfig config, OkHttpClient okHttpClient) {
        super(config);
        this.okHttpClient = okHttpClient;
        // The pipeline delivers fetch-path subscriber callbacks on this two-thread pool. The
        // subscriber then posts view and listener work to the main thread.
        this.executor = Executors.newFixedThreadPool(2, new PriorityThreadFactory(
                        Thread.MAX_PRIORITY));
    }

    /**
     * Returns the cached class once found. While the lookup keeps failing the field stays null, so
     * every call retries Class.forName and logs the error again.
     */
    private Class<?> getQiyiDraweeViewClass() {
        if (qiyiDraweeViewClass != null) {
            return qiyiDraweeViewClass;
        }
        synchronized (FrescoImageLoader.class) {
            try {
                qiyiDraweeViewClass = Class.forName("org.velreren.basecore.widget.a");
            } catch (ClassNotFoundException e) {
                ImageLoaderLog.error(TAG, "cannot find class ", "org.velreren.basecore.widget.a" );
            }
        }
        return qiyiDraweeViewClass;
    }

    @Override
    public synchronized void applyConfig(ImageLoaderConfig config) {
        super.applyConfig(config);
        initFresco(config.getContext(), okHttpClient, config);
    }

    /**
     * Returns at once if Fresco is already initialized, so only the first config's pipeline
     * settings ever take effect. Any Throwable during setup is logged and swallowed, which leaves
     * Fresco uninitialized so that a later call can try again.
     */
    public synchronized static void initFresco(Context context, OkHttpClient okClient, ImageLoaderConfig loaderConfig) {
        //if fresco has been initialized then return
        if (Fresco.hasBeenInitialized())
            return;
        try {
            FLog.setMinimumLoggingLevel(ImageLoaderLog.getLevel());
            Set<RequestListener> requestListeners = new HashSet<>();
            requestListeners.add(new RequestLoggingListener());

            OkHttpNetworkFetcher networkFetcher;
            // When the config supplies a socket factory from getInsecureSslSocketFactory, a
            // fetcher built from it replaces the plain OkHttp fetcher.
            if (loaderConfig.getInsecureSslSocketFactory() != null) {
                networkFetcher = new SslFallbackNetworkFetcher(okClient, loaderConfig.getInsecureSslSocketFactory());
            } else {
                networkFetcher = new OkHttpNetworkFetcher(okClient);
            }


            ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context);
            Logger logger = loaderConfig.getLogger();
            float ratio = loaderConfig.getDensityScale();

            // Memory-cache or progressive mode decodes to RGB_565, which takes 2 bytes per pixel
            // against 4 for ARGB_8888. Custom cache limits apply only for a density scale in (0,
            // 0.25]. Any other value keeps Fresco's default bitmap cache supplier.
            if (loaderConfig.isMemoryCacheEnabled() || loaderConfig.isProgressiveEnabled()) {
                if( ratio> 0f && ratio <=0.25f) {
                    configBuilder.setBitmapMemoryCacheParamsSupplier(new BitmapCacheParamsSupplier(context, ratio));
                }
                configBuilder.setProgressiveJpegConfig(new ProgressiveJpegConfig() {
                    @Override
                    public QualityInfo getQualityInfo(int scanNumber) {
                        // Scan 5 and later count as good enough. Decoding then advances two scans
                        // at a time, so after scan 1 the next decode is scan 3.
                        boolean isGoodEnough = (scanNumber >= 5);
                        return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
                    }

                    @Override
                    public int getNextScanNumberToDecode(int scanNumber) {
                        return scanNumber + 2;
                    }
                });
                configBuilder.setBitmapsConfig(Bitmap.Config.RGB_565);
                if(logger != null) {
                    logger.log(10, "memory_cache_ratio", "QYBitmapMemorySupplier memoryCacheRatio = " + ratio, new Exception(), false);
                }
            } else {
                configBuilder.setBitmapsConfig(Bitmap.Config.ARGB_8888);
            }

            MemoryTrimmableRegistry registry = NoOpMemoryTrimmableRegistry.getInstance();
            registry.registerMemoryTrimmable(new MemoryTrimmable() {
                @Override
                public void trim(MemoryTrimType memoryTrimType) {
                    final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();
                    // Trim types are matched by their suggested trim ratio. Only ratios equal to
                    // one of the three low-memory types clear the pipeline's memory caches.
                    if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                            || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                            || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {

                        // ImagePipelineFactory.getInstance requires Fresco to be initialized,
                        // hence the guard.
                        if (Fresco.hasBeenInitialized()) {
                            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                        }
                        if (logger != null) {
                            logger.log(10, "trim_memory", "MemoryTrimmableRegistry#trim() trimRatio = " + memoryTrimType.getSuggestedTrimRatio(), new Exception(), false);
                        }
                    }
                }
            });

            if (loaderConfig.getDiskCacheConfig() != null) {
                configBuilder.setMainDiskCacheConfig(loaderConfig.getDiskCacheConfig());
            }

            // With downsampling enabled, the resize options built below shrink decoding for all
            // image formats, not only JPEG.
            configBuilder.setMemoryTrimmableRegistry(registry).setRequestListeners(requestListeners)
                    .setNetworkFetcher(networkFetcher).setDownsampleEnabled(true);
            Fresco.initialize(context, configBuilder.build());
        }catch(Throwable e){
            ImageLoaderLog.error(TAG, "fresco init failed with exception");
        }
    }

    /**
     * 设置一张图片
     */
    @Override
    protected void loadIntoViewImpl(Context context, ImageView view, String url, LoadListener listener,
                                    boolean isFullQuality) {
        // Only this entry point records a start for the URL. The completion callbacks in both load
        // paths record the end.
        tracker.recordStart(url, 512);
        ImageLoaderLog.info(TAG, "loadImageImpl(), image loaded by fresco loader, url=", url);
        // Uses the FULL_FETCH strategy, and isFullQuality is passed through as forceNetwork.
        loadRequest(new ImageRequest.ImageRequestBuilder2().setContext(context).setUrl(url).setListener(listener)
                .setStrategy(LoadStrategy.FULL_FETCH).setForceNetwork(isFullQuality)
                .setView(view).build());
    }

    /**
     * 拉取单张图片（仅有目标图片的Listener，没有View）
     */
    @Override
    protected void loadImpl(Context context, String url, LoadListener listener, boolean isFullQuality, LoadStrategy fetchLevel) {
        // There is no view here, so loadRequest always routes this to the subscriber path.
        ImageLoaderLog.info(TAG, "fetchBitmapRawDataImpl(), url=", url,
                ", isFullQuality=", isFullQuality,
                ", fetchLevel=", fetchLevel.name());

        loadRequest(new ImageRequest.ImageRequestBuilder2().setContext(context).setUrl(url).setListener(listener)
                .setForceNetwork(isFullQuality)
                .setStrategy(fetchLevel).build());
    }

    /**
     * 拉取图片，支持更多选项。
     */
    @Override
    protected void loadRequest(ImageRequest request) {
        View view = request.getView();
        String url = request.getUrl();
        LoadListener listener = request.getListener();
        boolean isFullQuality = request.isForceNetwork();
        LoadStrategy fetchLevel = request.getStrategy();
        int placeholder = request.getWidth();
        //根据不同的类型，适配不同的输入参数
        url = resolveUrl(url);
        // The tag records the URL this view is now waiting for. setBitmap compares it later, so a
        // reused view that has moved on to another URL won't receive the older bitmap.
        if (view != null) {
            //目的是说明当前这个view已经到新的url去拉取图片了，防止图片加载错误的问题
            view.setTag(url);
        }
        //加载占位图
        setPlaceholder(view, placeholder);

        // The Drawee path is taken only when there is no listener; a SimpleDraweeView with a
        // listener also goes through the subscriber. Because of the cast, the view must be null or
        // an ImageView.
        if (listener == null && view instanceof SimpleDraweeView) {
            loadWithDraweeView((SimpleDraweeView) view, Uri.parse(url), isFullQuality, fetchLevel);

        } else {
            loadWithSubscriber((ImageView) view, Uri.parse(url), listener, isFullQuality, fetchLevel);
        }
    }

    private String resolveUrl(String url) {
        //判断是否是本地url，本地url需要做一个文件格式的适配
        if (url.startsWith("/")) {
            File file = new File(url);
            if (file.exists() && file.isFile()) {
                url = Uri.fromFile(file).toString();
            }
        } else if (url.startsWith("android.resource://")) {
            Uri uri = Uri.parse(url);
            url = new Uri.Builder()
                    .scheme("res")
                    .authority(uri.getAuthority())
                    .path(uri.getPath())
                    .build().toString();
        }
        return url;
    }


    /**
     * 设置占位图
     */
    private void setPlaceholder(View view, int placeholder) {
        // The placeholder is a drawable resource id; zero or less means none.
        if (view == null || placeholder <= 0) {
            return;
        }
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setPlaceholderImage(placeholder);
            // The hierarchy is set back on the view after its placeholder is changed.
            draweeView.setHierarchy(hierarchy);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(placeholder);
        }
    }

    /**
     * 设置Request的基本参数及设置。包括加载策略、Resize参数、PreviewFrame、progressive jpeg等
     */
    private void loadWithDraweeView(SimpleDraweeView simpleDraweeView, Uri actualUrl,
                                    boolean isFullQuality, LoadStrategy fetchLevel) {
        ImageLoaderLog.info(TAG, "loadImageInternal(), this is a SimpleDraweeView, ",
                simpleDraweeView.getClass().getName(), ", url=", actualUrl);
        //QiyiDraweeView 及其子类直接交由自身设置 url
        final Class<?> qiyiDraweeViewClass = getQiyiDraweeViewClass();
        // Instances of the looked-up class, and its subclasses, receive the URI directly. The
        // resize, decode options, tracking and disk-cache rules below don't apply to them.
        if (qiyiDraweeViewClass != null && qiyiDraweeViewClass.isInstance(simpleDraweeView)) {
            ImageLoaderLog.verbose(TAG, "loadImageInternal(), this is a QiyiDraweeView or subclass");
            simpleDraweeView.setImageURI(actualUrl);
            return;
        }

        final String finalUrl = actualUrl.toString();

        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                handleFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            public void handleFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                // Animated results are started as soon as they are set, and the load is recorded
                // as successful.
                super.onFinalImageSet(id, imageInfo, anim);
                if (anim != null) {
                  anim.start();
                }
                tracker.recordEnd(finalUrl, true, 512);
            }


            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                tracker.recordEnd(finalUrl, false, 512);
                ImageLoaderLog.error(TAG, "loadImageInternal() onFailure url=", finalUrl, throwable);
            }
        };
        // Progressive rendering turns on only when the URL string ends in exactly ".jpg", so
        // ".JPG" or a trailing query string turns it off. Preview-frame decoding is also enabled.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(actualUrl)
                .setResizeOptions(buildResizeOptions(simpleDraweeView, isFullQuality))
                //仅对 .jpg 后缀的地址开启渐进式渲染
                .setProgressiveRenderingEnabled(finalUrl.endsWith(".jpg"))
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                        .setDecodePreviewFrame(true)
                        .build());
        // NETWORK_ONLY skips the disk cache; every other strategy keeps the pipeline's default
        // cache use.
        requestBuilder = fetchLevel == LoadStrategy.NETWORK_ONLY ? requestBuilder.disableDiskCache() :  requestBuilder;
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestBuilder.build())
                .setControllerListener(controllerListener)
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(controller);
    }


    /**
     * 1、定义了数据拉取请求的一些参数
     * 2、创建一个ImageBitmapSubscriber订阅器接收回调
     * 3、请求并订阅结果
     */
    private void loadWithSubscriber(final ImageView imageView, Uri actualUrl, final LoadListener listener,
                                    final boolean isFullQuality, final LoadStrategy fetchLevel) {
        // Runs on the caller's thread up to the subscribe call. Only the subscriber callbacks run
        // later.
        if (imageView == null) {
            ImageLoaderLog.info(TAG, "loadImageWithDataSubscribers(), this has a listener " +
                    "and no view, url=", actualUrl);
        } else {
            ImageLoaderLog.info(TAG, "loadImageWithDataSubscribers(), this is a view, ",
                    imageView.getClass().getName());
        }

        final String finalUrl = actualUrl.toString();
        // The config's bitmap cache is checked first. On a hit the bitmap is applied and the
        // listener is called right away on the calling thread, with no pipeline request and no
        // tracker end record.
        final Bitmap bitmap = config.getBitmap(finalUrl);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            if(listener != null) {
                listener.onSuccess(bitmap, finalUrl);
            }
            ImageLoaderLog.debug(TAG, "loadImageWithDataSubscribers() ImageMemoryCache hit, key=", finalUrl);
            return;
        }

        DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber =
                new ImageBitmapSubscriber(imageView, finalUrl, listener) {
                    @Override
                    protected void setBitmap(Bitmap bitmap) {
                        // Non-null bitmaps are cached under the URL before the base class applies
                        // them. The tracker then records success exactly when the bitmap is
                        // non-null.
                        if(bitmap != null ) {
                            config.putBitmap(finalUrl, bitmap);
                        }
                        super.setBitmap(bitmap);
                        tracker.recordEnd(finalUrl, bitmap != null, 512);
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // The base class posts the error to the main thread, while the tracker
                        // records the failure at once on the executor thread.
                        super.onFailureImpl(dataSource);
                        tracker.recordEnd(finalUrl, false, 512);
                        ImageLoaderLog.error(TAG, "loadImageWithDataSubscribers() onFailure url=", finalUrl,
                                dataSource.getFailureCause());
                    }
                };

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(actualUrl)
                .setResizeOptions(buildResizeOptions(imageView, isFullQuality))
                .setProgressiveRenderingEnabled(false)
                .setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                        .setDecodePreviewFrame(true)
                        .build());
        // NETWORK_ONLY disables the disk cache, as in the Drawee path.
        requestBuilder = (fetchLevel == LoadStrategy.NETWORK_ONLY ? requestBuilder.disableDiskCache() : requestBuilder);
        com.facebook.imagepipeline.request.ImageRequest requestContent = requestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> imageRequestDataSource =
                Fresco.getImagePipeline().fetchDecodedImage(requestContent, null);
        // The pipeline calls the subscriber on the executor, not on the main thread.
        imageRequestDataSource.subscribe(dataSubscriber, executor);
    }


    /**
     * 定义fetch数据的大小.
     */
    private ResizeOptions buildResizeOptions(ImageView imageView, boolean isFullQuality) {
        // With no view, full quality asks for the screen size. Otherwise it asks for screen width
        // by height 1 with a maximum bitmap size of 640 * 1.5 * 400 = 384000.
        if (imageView == null) {
            return isFullQuality ? new ResizeOptions(displayMetrics.widthPixels, displayMetrics.heightPixels)
                    : new ResizeOptions(displayMetrics.widthPixels, 1, 640 * 1.5f * 400);
        } else {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            int maxWidth = Integer.MAX_VALUE;
            int maxHeight = Integer.MAX_VALUE;
            // Before Jelly Bean the max sizes stay at Integer.MAX_VALUE, so the screen-size
            // fallbacks below take over.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxWidth = imageView.getMaxWidth();
                maxHeight = imageView.getMaxHeight();
            }
            int width;
            int height;

            // An explicit positive layout width wins. Otherwise the width is the smaller of the
            // view's max width and the screen width: on a 1080-pixel-wide screen, a wrap_content
            // view with no max width gets 1080.
            if (layoutParams != null && layoutParams.width > 0) {
                width = layoutParams.width;
            } else {
                width = (maxWidth > displayMetrics.widthPixels) ? displayMetrics.widthPixels : maxWidth;
            }

            if (layoutParams != null && layoutParams.height > 0) {
                height = layoutParams.height;
            } else {
                // With no explicit height, a max height larger than the screen height gives 1, for
                // example a match_parent view with no max height. Otherwise the max height is
                // used.
                height = (maxHeight > displayMetrics.heightPixels) ? 1 : maxHeight;
            }

            return new ResizeOptions(width, height);
        }
    }


    /**
     * Holds the view only weakly, so a pending request does not keep it alive. All view and
     * listener work is posted to the main thread through the shared handler.
     */
    private static class ImageBitmapSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
        static Handler mainHandler = new Handler(Looper.getMainLooper());

        WeakReference<ImageView> viewRef = null;
        LoadListener listener = null;
        String url = "";

        ImageBitmapSubscriber(ImageView imageView, String url, LoadListener listener) {
            if (imageView != null) {
                this.viewRef = new WeakReference<>(imageView);
            }
            this.listener = listener;
            this.url = url;
        }

        //从Fresco中解码得到Bitmap并回传
        @Override
        protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            // Intermediate results, such as progressive scans, are ignored; only the finished
            // result is handled.
            if (!dataSource.isFinished()) {
                return;
            }
            CloseableReference<CloseableImage> resultRef = dataSource.getResult();
            Bitmap closeableBitmap = null;
            CloseableReference<Bitmap> imageRef = null;
            // A static image yields its underlying bitmap and an animated one yields its preview
            // frame. Any other image type leaves the bitmap null, which leads to the error path.
            if (resultRef != null && (resultRef.get() instanceof CloseableBitmap)) {
                closeableBitmap = ((CloseableBitmap) resultRef.get()).getUnderlyingBitmap();
            } else if (resultRef != null && resultRef.get() instanceof CloseableAnimatedImage) {
                imageRef = ((CloseableAnimatedImage) resultRef.get()).getImageResult().getPreviewBitmap();
                if (imageRef != null) {
                    closeableBitmap = imageRef.get();
                }
            }
            // Delivery happens before the references are closed, because closing releases the
            // pipeline's hold on the bitmap.
            try {
                deliverBitmap(closeableBitmap);
            } finally {
                CloseableReference.closeSafely(resultRef);
                CloseableReference.closeSafely(imageRef);
            }
        }

        protected void deliverBitmap(final Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                //需要copy一份bitmap来做操作.
                final Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setBitmap(copyBitmap);
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or recycled bitmap reaches the listener as failure code 2.
                        deliverError(null);
                    }
                });
            }
        }


        /**
         * A null or recycled bitmap reports failure code -3 and leaves the view untouched. The
         * view is updated only if its tag still equals this URL, while the listener is called
         * either way.
         */
        protected void setBitmap(final Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                if (listener != null) {
                    listener.onFailure(-3);
                }
                return;
            }

            if (viewRef != null && viewRef.get() != null) {
                ImageView imageView = viewRef.get();
                if (imageView != null && imageView.getTag() instanceof String && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            if (listener != null ) {
                listener.onSuccess(bitmap, url);
            }
        }

        /**
         * The failure cause is read inside the posted runnable, on the main thread.
         */
        @Override
        protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverError(dataSource.getFailureCause());
                }
            });
        }

        /**
         * The code is 3 when a cause is known and 2 when it is null.
         */
        protected void deliverError(Throwable e) {
            if (listener != null) {
                listener.onFailure(e != null ? 3 : 2);
            }
        }
    }
}
