/*
 * Chooses which registered engine serves a request, based on the request's view type and on which
 * engines exist. ImageLoader.init fills the three slots through setLoader. pickLoader then tries
 * Fresco first for Drawee views and otherwise prefers Glide, then Fresco, then legacy.
 * supportsView returns false for every view, so Glide is never chosen. Drawee views, plain
 * ImageViews and view-less requests all resolve to Fresco when it is enabled and registered, and
 * to the legacy engine otherwise, which can be null. Any other view type throws.
 */
package org.velreren.basecore.image;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public final class ImageLoaderDispatcher {
    private boolean fallbackToGlide = false;
    private AbstractImageLoader legacyLoader;
    private AbstractImageLoader frescoLoader;
    private AbstractImageLoader glideLoader;
    private ImageLoaderConfig config;

    public ImageLoaderDispatcher(ImageLoaderConfig config) {
        this.config = config;
        fallbackToGlide = isLowMemoryDevice();
    }

    /**
     * A later call for the same type replaces the earlier engine, and a null loader empties that
     * slot.
     */
    public void setLoader(AbstractImageLoader.LoaderType loaderType, AbstractImageLoader loader) {
        switch (loaderType) {
            case LEGACY_LOADER: legacyLoader = loader; break;
            case FRESCO_LOADER: frescoLoader = loader; break;
            case GLIDE_LOADER: glideLoader = loader; break;
            default: break;
        }
    }

    public AbstractImageLoader pickLoader(ImageRequest request) {
        View view = request.getView();
        AbstractImageLoader actualLoader;
        if (view != null) {
            // This is checked before ImageView because a SimpleDraweeView is also an ImageView and
            // would otherwise get the Glide-first order.
            if (view instanceof SimpleDraweeView) {
                // 默认使用 Fresco 引擎，否则回落到 Glide
                actualLoader = dispatchDrawee(view);
            } else if (view instanceof ImageView) {
                // 不支持 Glide 引擎则回落到 Fresco 或原生引擎
                actualLoader = dispatchImageView(view);
            } else {
                // 其他支持类型只能用 Glide 加载
                if (supportsView(view)) {
                    actualLoader = glideLoader;
                } else {
                    // A view that is neither an ImageView nor accepted by supportsView fails with
                    // an exception instead of getting a null engine.
                    throw new IllegalStateException("unsupported view type=" + view.getClass().getName());
                }
            }
        } else {
            // 纯粹下载图片无视图容器，优先 Glide，其次 Fresco，否则用原生引擎
            if (supportsView(null)) {
                actualLoader = glideLoader;
            } else {
                actualLoader = isFrescoAvailable() ? frescoLoader : legacyLoader;
            }
        }

        return actualLoader;
    }

    private AbstractImageLoader dispatchImageView(View view) {
        AbstractImageLoader actualLoader;
        if (supportsView(view)) {
            // 优先使用 Glide 图片加载引擎
            actualLoader = glideLoader;
        } else if (isFrescoAvailable()) {
            // Fresco 作为备选图片加载引擎
            actualLoader = frescoLoader;
        } else {
            // 如果都没有启用，则用原生图片加载器
            actualLoader = legacyLoader;
        }

        return actualLoader;
    }

    private AbstractImageLoader dispatchDrawee(View view) {
        AbstractImageLoader actualLoader;
        if (isFrescoAvailable()) {
            // 默认使用 Fresco 加载图片
            actualLoader = frescoLoader;
        } else if (supportsView(view)) {
            // Fresco 没有初始化，降级为使用 Glide 加载引擎
            actualLoader = glideLoader;
        } else {
            // 如果都不支持，则用原生图片加载器
            actualLoader = legacyLoader;
        }
        return actualLoader;
    }

    private boolean supportsView(View view) {
        return false;
    }

    private static boolean isLowMemoryDevice() {
        return false;
    }

    private boolean isFrescoAvailable() {
        // Both conditions matter: the flag can be on while no Fresco engine is registered, as in
        // the dispatcher that ImageLoader creates before init.
        return config.isFrescoEnabled() && (frescoLoader != null);
    }
}
