/*
 * Receives an asynchronous result: a typed value on success, an exception otherwise.
 */
package com.renvaza.common.callback;

/**
 * 描述：封装回调接口
 **/
public interface Callback2<T> {
    void onSuccess(T response);

    void onError(Exception error);
}
