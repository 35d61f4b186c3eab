/*
 * Contract for getting image data as a stream, either returned directly by fetchStream or
 * delivered later to a StreamCallback by fetchAsync.
 */
package org.velreren.basecore.image;

import java.io.IOException;
import java.io.InputStream;

public interface StreamFetcher {
    interface StreamCallback {
        void onStream(InputStream in, int contentLength) throws IOException;
        void onError(Throwable t);
    }

    InputStream fetchStream(String url);
    void fetchAsync(String url, StreamCallback callback);
}
