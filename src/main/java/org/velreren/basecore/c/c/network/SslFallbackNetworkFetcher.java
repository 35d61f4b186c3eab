/*
 * Network fetcher for the Fresco pipeline. After an SSL failure it retries once through a client
 * that uses the given SSLSocketFactory, and after a second SSL failure it retries once over plain
 * http. A private Call.Factory chooses the client for each request from a marker tag. A wrapping
 * callback records which stage the attempts have reached. The first fetch wraps the caller's
 * callback, and each retry re-enters fetchWithRequest with that wrapper, which rewrites the
 * original request for its stage.
 */
package org.velreren.basecore.c.c.network;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 *
 * 图片网络请求出现SSL异常时，先使用指定的SSLSocketFactory重试，仍失败则改用http请求方式请求网络图片数据。
 */
public class SslFallbackNetworkFetcher extends OkHttpNetworkFetcher {
    /**
     * Stock Fresco makes every call with the Call.Factory given to its constructor; a request
     * tagged SSL_RETRY is made with the client that uses the given SSLSocketFactory instead.
     */
    private static final Object SSL_RETRY = new Object();

    private final ClientChooser chooser;

    public SslFallbackNetworkFetcher(OkHttpClient client,SSLSocketFactory sslSocketFactory) {
        this(new ClientChooser(client, sslSocketFactory));
    }

    private SslFallbackNetworkFetcher(ClientChooser chooser) {
        // The chooser is the Call.Factory for every attempt, while the executor is taken from the
        // base client's dispatcher.
        super(chooser, chooser.client.dispatcher().executorService());
        this.chooser = chooser;
    }

    private static class ClientChooser implements Call.Factory {
        private final OkHttpClient client;
        private final SSLSocketFactory sslSocketFactory;
        /**
         * Built on the first SSL retry and reused by later ones.
         */
        private OkHttpClient sslClient;

        ClientChooser(OkHttpClient client, SSLSocketFactory sslSocketFactory) {
            this.client = client;
            this.sslSocketFactory = sslSocketFactory;
        }

        /**
         * Returns the cached SSL client, building it on first use from a copy of the base client's
         * settings with only the socket factory swapped.
         */
        private OkHttpClient getSslClient() {
            if (sslClient != null) {
                return sslClient;
            }

            synchronized (this) {
                //client的构建耗时大，需要做缓存，降低耗时
                sslClient = client.newBuilder()
                        .sslSocketFactory(sslSocketFactory)
                        .build();
            }
            return sslClient;
        }

        @Override
        public Call newCall(Request request) {
            // An identity check against the private marker: only requests tagged for the SSL stage
            // use the SSL client, and all others use the base client.
            if (request.tag() == SSL_RETRY) {
                return getSslClient().newCall(request);
            }
            return client.newCall(request);
        }
    }

    @Override
    protected void fetchWithRequest(OkHttpNetworkFetchState fetchState, Callback callback, Request request) {
        // A FallbackCallback here means a retry coming from onFailure; any other callback marks a
        // fresh fetch, which gets wrapped.
        if (callback instanceof FallbackCallback) {
            FallbackCallback fallbackCallback = (FallbackCallback) callback;
            if (fallbackCallback.sslRetry) {
                // Second attempt: the same request, only tagged, so the chooser routes it to the
                // SSL client.
                request = request.newBuilder().tag(SSL_RETRY).build();
            } else if (fallbackCallback.httpFallback) {
                //转换 URL 至 http
                HttpUrl newUrl = request.url().newBuilder().scheme("http").build();
                // Third attempt: the scheme becomes http with host and path kept, the tag is
                // cleared so the base client serves it, and a header flags the request as a
                // fallback.
                request = request.newBuilder().url(newUrl).tag(null).addHeader("fallbackToHttp","true").build();
            }
            super.fetchWithRequest(fetchState, callback, request);
        } else {
            // The wrapper keeps the original request, so each retry is rebuilt from it rather than
            // from the previous attempt's rewrite.
            FallbackCallback fallbackCallback = new FallbackCallback(fetchState, callback, request);
            super.fetchWithRequest(fetchState, fallbackCallback, request);
        }
    }

    private class FallbackCallback implements Callback {
        OkHttpNetworkFetchState fetchState;
        Callback delegate;
        Request request;
        /**
         * Stage flags: both false on the first attempt, sslRetry on the second, httpFallback on
         * the third; volatile because failures can be reported on a different thread from the one
         * that set them.
         */
        volatile boolean sslRetry;
        volatile boolean httpFallback;

        public FallbackCallback(OkHttpNetworkFetchState fetchState,Callback delegate,Request request) {
            this.fetchState = fetchState;
            this.delegate = delegate;
            this.request = request;

            sslRetry = false;
            httpFallback = false;
        }

        @Override
        public void onResponse(InputStream responseStream, int responseContentLength) throws IOException {
            if (delegate != null) {
                delegate.onResponse(responseStream, responseContentLength);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Only an SSLException triggers a fallback. The first goes from (false,false) to
            // (true,false) and refetches, the second to (false,true) and refetches, and any later
            // failure, or any non-SSL one, reaches the delegate.
            if (throwable != null && throwable instanceof SSLException) {
                if (!sslRetry && !httpFallback) {
                    sslRetry = true;//ssl 回退 1
                    fetchWithRequest(fetchState, this, request);
                    return;
                } else if(sslRetry && !httpFallback){
                    sslRetry = false;//http回退 2
                    httpFallback = true;
                    fetchWithRequest(fetchState, this, request);
                    return;
                }
            }

            if (delegate != null) {
                delegate.onFailure(throwable);
            }
        }

        @Override
        public void onCancellation() {
            if (delegate != null) {
                delegate.onCancellation();
            }
        }
    }


}
