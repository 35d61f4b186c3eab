package org.velreren.basecore.c.c.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.velreren.basecore.image.AbstractImageLoader;
import org.velreren.basecore.image.ImageLoaderLog;
import org.velreren.basecore.image.ImageRequest;

/**
 * The loader used when neither Fresco nor Glide is enabled: the bitmap memory cache first, else
 * an OkHttp fetch decoded with BitmapFactory on a small pool (requests for a URL already being
 * fetched wait for that fetch), delivered on the main thread to the view and the listener.
 */
public class LegacyImageLoader extends AbstractImageLoader {
    private static final String TAG = "LegacyImageLoader";
    /** Listener failure reasons. */
    public static final int FAIL_NETWORK = 1;
    public static final int FAIL_DECODE = 2;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DedupThreadPoolExecutor executor;

    public LegacyImageLoader(ImageConfig config, OkHttpClient okHttpClient) {
        super(config);
        this.okHttpClient = okHttpClient;
        executor = new DedupThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "LegacyImageLoader"),
                new ThreadPoolExecutor.DiscardOldestPolicy(), new HashMap<String, ImageTask>());
    }

    @Override
    protected void loadIntoViewImpl(Context context, ImageView imageView, String url, LoadListener listener,
                                    boolean isFullQuality) {
        loadRequest(new ImageRequest.ImageRequestBuilder2().setContext(context).setUrl(url)
                .setListener(listener).setForceNetwork(isFullQuality).setView(imageView).build());
    }

    @Override
    protected void loadImpl(Context context, String url, LoadListener listener, boolean isFullQuality,
                            LoadStrategy strategy) {
        loadRequest(new ImageRequest.ImageRequestBuilder2().setContext(context).setUrl(url)
                .setListener(listener).setForceNetwork(isFullQuality).setStrategy(strategy).build());
    }

    @Override
    protected void loadRequest(ImageRequest request) {
        View view = request.getView();
        if (view != null) {
            // A newer request for the same view replaces this one's result.
            view.setTag(request.getUrl());
        }
        Bitmap cached = request.isForceNetwork() ? null : config.getBitmap(request.getUrl());
        if (cached != null) {
            ImageLoaderLog.debug(TAG, "memory cache hit, url=", request.getUrl());
            new CancelableLoadTask(request).deliver(new BitmapCacheValue(cached), true);
            return;
        }
        executor.execute(new CancelableLoadTask(request));
    }

    /**
     * Fetches and decodes one request; tasks for the same URL share one fetch.
     */
    public class CancelableLoadTask extends ImageTask {
        private final ImageRequest request;
        private volatile CacheValue<?> value;

        CancelableLoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public Object getKey() {
            return request.getUrl();
        }

        @Override
        protected String getRequestKey() {
            View view = request.getView();
            return request.getUrl() + "#" + (view != null ? System.identityHashCode(view) : System.identityHashCode(this));
        }

        @Override
        protected CacheValue<?> getValue() {
            return value;
        }

        @Override
        public void run() {
            ++networkLoadCount;
            try (Response response = okHttpClient.newCall(new Request.Builder().url(request.getUrl()).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    ImageLoaderLog.error(TAG, "fetch failed, url=", request.getUrl(), ", code=", response.code());
                    fail(FAIL_NETWORK);
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                if (bitmap == null) {
                    fail(FAIL_DECODE);
                    return;
                }
                config.putBitmap(request.getUrl(), bitmap);
                value = new BitmapCacheValue(bitmap);
                deliver(value, false);
            } catch (Exception e) {
                ImageLoaderLog.error(TAG, "fetch failed, url=", request.getUrl(), ", ", e);
                fail(FAIL_NETWORK);
            }
        }

        private void fail(final int reason) {
            ++failedLoadCount;
            mainHandler.post(() -> {
                if (request.getListener() != null) {
                    request.getListener().onFailure(reason);
                }
            });
        }

        @Override
        protected void deliver(CacheValue<?> cacheValue, boolean isInstantDeliver) {
            if (cacheValue == null || !(cacheValue.getValue() instanceof Bitmap)) {
                fail(FAIL_DECODE);
                return;
            }
            final Bitmap bitmap = (Bitmap) cacheValue.getValue();
            Runnable show = () -> {
                View view = request.getView();
                if (view instanceof ImageView && request.getUrl().equals(view.getTag())) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                if (request.getListener() != null) {
                    request.getListener().onSuccess(bitmap, request.getUrl());
                }
            };
            if (isInstantDeliver && Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                mainHandler.post(show);
            }
        }
    }
}
