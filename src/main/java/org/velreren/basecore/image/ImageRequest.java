/*
 * Immutable description of one image load, filled in through the fluent ImageRequestBuilder2 and
 * read through its getters. The builder starts with an empty url, a width and height of -1,
 * priority 0, every flag false and strategy FULL_FETCH. build copies all builder fields into the
 * request's final fields at once. The builder offers no setters for width, height, priority, the
 * cache flags or the marker options.
 */
package org.velreren.basecore.image;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public class ImageRequest {
    private final AbstractImageLoader.LoadListener listener;

    private final String url;
    private final View view;
    private final int width;
    private final int height;
    private final boolean noCache;
    private final boolean noDiskCache;
    private final boolean forceNetwork;
    private final boolean animated;
    private final boolean circular;
    private final int priority;

    private final AbstractImageLoader.LoadMarker options;
    private final AbstractImageLoader.LoadStrategy strategy;
    private final Context context;

    /**
     * Package-private, so code outside this package must go through the builder.
     */
    ImageRequest(ImageRequestBuilder2 builder) {
        context = builder.context;
        url = builder.url;
        view = builder.view;

        listener = builder.listener;

        width = builder.width;
        height = builder.height;

        noCache = builder.noCache;
        noDiskCache = builder.noDiskCache;
        priority = builder.priority;

        forceNetwork = builder.forceNetwork;
        animated = builder.animated;
        circular = builder.circular;

        options = builder.options;
        strategy = builder.strategy;
    }

    public Context getContext() {
        return context;
    }

    public AbstractImageLoader.LoadListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public boolean isForceNetwork() {
        return forceNetwork;
    }

    public AbstractImageLoader.LoadStrategy getStrategy() { return strategy; }

    public static class ImageRequestBuilder2 {
        private AbstractImageLoader.LoadListener listener;

        /**
         * Starts empty rather than null, and setUrl keeps it that way: setUrl("a") followed by
         * setUrl(null) leaves "a".
         */
        private String url = "";
        private View view;
        private int width = -1;
        private int height = -1;
        private boolean noCache = false;
        private boolean noDiskCache = false;
        private int priority = 0;
        private boolean forceNetwork = false;
        private boolean animated = false;
        private boolean circular = false;
        private AbstractImageLoader.LoadMarker options;
        /**
         * ImageLoader never sets this, so its requests carry FULL_FETCH whatever strategy the call
         * used.
         */
        private AbstractImageLoader.LoadStrategy strategy = AbstractImageLoader.LoadStrategy.FULL_FETCH;
        private Context context;

        public ImageRequestBuilder2 setContext(Context context) {
            this.context = context;
            return this;
        }

        public ImageRequestBuilder2 setUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            return this;
        }

        public ImageRequestBuilder2 setForceNetwork(boolean forceNetwork) {
            this.forceNetwork = forceNetwork;
            return this;
        }

        /**
         * Turns circular cropping on; the builder offers no way to turn it back off.
         */
        public ImageRequestBuilder2 circle() {
            this.circular = true;
            return this;
        }

        public ImageRequestBuilder2 setStrategy(AbstractImageLoader.LoadStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public ImageRequestBuilder2 setListener(AbstractImageLoader.LoadListener listener) {
            this.listener = listener;
            return this;
        }

        public ImageRequestBuilder2 setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Performs no checks, so a request can be built with no context, view or listener.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
