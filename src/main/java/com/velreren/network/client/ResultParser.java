package com.velreren.network.client;

/**
 * Turns a response body into the request's result: load() gets the body as text, loadBytes() the
 * raw bytes; charset is the body's charset name.
 */
public interface ResultParser<T> {
    T load(String text, String charset) throws Exception;

    T loadBytes(byte[] data, String charset) throws Exception;
}
