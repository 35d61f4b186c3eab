/*
 * Fetches image bytes over HTTP with a shared OkHttpClient, either asynchronously through a
 * callback or synchronously as a stream. Both paths send a GET with no-store cache control, so
 * OkHttp does not write the response to its cache.
 */
package org.velreren.basecore.image.okhttp;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.velreren.basecore.image.StreamFetcher;

public class OkHttpImageFetcher implements StreamFetcher {

    private OkHttpClient client;

    public OkHttpImageFetcher(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Errors from building the request, such as a malformed URL, reach onError on the calling
     * thread. Network errors, non-2xx responses and a null body reach it on OkHttp's callback
     * thread. The body is closed as soon as onStream returns, so the stream must be fully read
     * inside onStream.
     */
    @Override
    public void fetchAsync(String url, final StreamCallback callback) {
        try {
            Request.Builder builder = new Request.Builder();

            CacheControl cacheControl = new CacheControl.Builder()
                    .noStore()
                    .build();
            builder.cacheControl(cacheControl);

            Request request = builder.url(url).get().build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            callback.onError(new IOException("Unexpected Http Code:" + response));
                            return;
                        }
                        if (body == null) {
                            callback.onError(new IOException("Unexpected HttpStream body is null"));
                            return;
                        }

                        long contentLength = body.contentLength();
                        // An unknown length (-1) is passed on as 0.
                        long length = contentLength < 0 ? 0 : contentLength;

                        InputStream is = body.byteStream();
                        callback.onStream(is, (int) length);

                    } catch (Exception e) {
                        // An exception thrown by onStream itself also lands here, so a callback
                        // may see onStream followed by onError.
                        callback.onError(e);
                    } finally {
                        try {
                            if (body != null) {
                                body.close();
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Blocks the calling thread. It returns null for a non-2xx response, a null body or an
     * IOException. On success the caller owns the returned stream and must close it to release the
     * connection.
     */
    @Override
    public InputStream fetchStream(String url) {

        Request.Builder builder = new Request.Builder();

        CacheControl cacheControl = new CacheControl.Builder()
                .noStore()
                .build();
        builder.cacheControl(cacheControl);

        Request request = builder.url(url).get().build();
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            return body.byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
