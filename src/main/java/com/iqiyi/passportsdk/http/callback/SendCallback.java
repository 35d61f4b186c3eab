package com.iqiyi.passportsdk.http.callback;

import java.util.List;
import java.util.Map;

/**
 * A ResultCallback that also receives the response headers on success (PBHttpProxy calls this
 * form instead of onSuccess(result)).
 */
public interface SendCallback<T> extends ResultCallback<T> {
    void onSuccess(T result, Map<String, List<String>> headers);

    /** A result delivered without headers reaches onSuccess(result, headers) with none. */
    @Override
    default void onSuccess(T result) {
        onSuccess(result, java.util.Collections.<String, List<String>>emptyMap());
    }
}
