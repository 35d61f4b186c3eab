// Stand-in for the velreren network library's com.velreren.net.http.Request (not served by any registry),
// written from its callers (org.velreren.android.ipv6.config.ConfigFetcher): a GET sent with OkHttp on
// OkHttp's own threads, the body handed back as the class given to parser (String as is, others through Gson).
package com.velreren.net.http;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Request<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Class<T> parser;

    private Request(Builder<T> builder) {
        this.url = builder.url;
        this.parser = builder.parser;
    }

    public void sendRequest(final ResponseCallback<T> callback) {
        okhttp3.Request request;
        try {
            request = new okhttp3.Request.Builder().url(url).get().build();
        } catch (RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("HTTP " + response.code() + " for " + url));
                        return;
                    }
                    callback.onResponse(parse(body));
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T parse(String body) {
        if (parser == null || parser == String.class) {
            return (T) body;
        }
        return new Gson().fromJson(body, parser);
    }

    public static class Builder<T> {
        private String url;
        private Class<T> parser;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> parser(Class<T> parser) {
            this.parser = parser;
            return this;
        }

        public Request<T> build() {
            return new Request<>(this);
        }
    }
}
