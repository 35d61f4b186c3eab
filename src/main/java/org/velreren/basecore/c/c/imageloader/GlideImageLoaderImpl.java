/*
 * Image loader that packs each view load or plain load into an ImageRequest and hands it to
 * loadRequest. The OkHttp client and a main-looper Handler are fixed at construction. The Context
 * field stays null until applyConfig runs.
 */
package org.velreren.basecore.c.c.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import okhttp3.OkHttpClient;

import org.velreren.basecore.c.c.cache.ImageConfig;
import org.velreren.basecore.image.AbstractImageLoader;
import org.velreren.basecore.image.ImageLoaderConfig;
import org.velreren.basecore.image.ImageLoaderLog;
import org.velreren.basecore.image.ImageRequest;

public class GlideImageLoaderImpl extends AbstractImageLoader {
    private Context context;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;
    public GlideImageLoaderImpl(ImageConfig config,OkHttpClient okHttpClient){
        super(config);
        this.okHttpClient = okHttpClient;
        // Bound to the main looper so posted work runs on the UI thread, whichever thread builds
        // the loader.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void applyConfig(ImageLoaderConfig loaderConfig) {
        super.applyConfig(loaderConfig);
        // Replaces the stored context with the config's, after the base class has applied the
        // config.
        context = loaderConfig.getContext();
    }
    @Override
    protected void loadIntoViewImpl(Context context, ImageView imageView, String url, LoadListener loadListener, boolean isFullQuality) {
        ImageLoaderLog.info("GlideImageLoaderImpl", "loadImageImpl(), image loaded by glide loader, url=", url);
        //目前处理逻辑 将参数打包为imageRequest后直接调用loadRequest
        loadRequest(new ImageRequest.ImageRequestBuilder2().setContext(context)
                .setUrl(url)
                .setListener(loadListener)
                .setForceNetwork(isFullQuality)
                .setView(imageView)
                .build());
    }

    @Override
    protected void loadImpl(Context context, String url, LoadListener loadListener, boolean isFullQuality, LoadStrategy loadStrategy) {
        ImageLoaderLog.info("GlideImageLoaderImpl","fetchBitmapRawDataImpl(), url=",url,", isFullQuality=",isFullQuality,", fetchLevel=",loadStrategy.name());
        loadRequest(new ImageRequest.ImageRequestBuilder2().setContext(context)
                .setUrl(url)
                .circle()
                .setListener(loadListener)
                .setForceNetwork(isFullQuality)
                .setStrategy(loadStrategy)
                .build());

    }

    @Override
    protected void loadRequest(ImageRequest imageRequest) {
        // TODO: 解析并配置 ImageRequest
    }

}
