// Stand-in for the in-house QYNetwork library's IHttpCallback (the library is not served).
package org.velreren.net.callback;

import org.velreren.net.exception.HttpException;

public interface IHttpCallback<T> {
    void onResponse(T response);

    void onErrorResponse(HttpException httpException);
}
