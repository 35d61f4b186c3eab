package com.velreren.net.core;

import java.util.List;
import java.util.Map;

/**
 * Outcome of an enqueued HttpRequest, delivered on the main thread: the loaded result with the
 * response headers, or the error (network failure, HTTP error status or a loader exception).
 */
public abstract class DefaultEnvironment<T> {
    public abstract void onSuccess(T result, Map<String, List<String>> headers);

    public abstract void onError(Exception e);
}
