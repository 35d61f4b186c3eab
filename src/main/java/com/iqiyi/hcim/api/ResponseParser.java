/*
 * Callback that turns a raw response JSON string into a typed result.
 */
package com.iqiyi.hcim.api;

public interface ResponseParser<T> {
    T parse(String json);
}
