package org.velreren.basecore.image;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The OkHttpClient the image loaders fetch with, set up from the loader config (TLS, DNS and
 * event listener when given).
 */
public class OkHttpClientFactory {
    private static final int TIMEOUT_SECONDS = 30;

    public static OkHttpClient create(ImageLoaderConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (config != null) {
            if (config.getSslSocketFactory() != null) {
                builder.sslSocketFactory(config.getSslSocketFactory());
            }
            if (config.getDns() != null) {
                builder.dns(config.getDns());
            }
            if (config.getEventListener() != null) {
                builder.eventListener(config.getEventListener());
            }
        }
        return builder.build();
    }
}
