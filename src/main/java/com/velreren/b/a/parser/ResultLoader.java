/*
 * Base for ResultParser implementations whose subclasses supply load(key, secret); the byte-array
 * entry point loadBytes always returns null.
 */
package com.velreren.b.a.parser;

import com.velreren.network.client.ResultParser;

public abstract class ResultLoader<T> implements ResultParser<T> {
	public abstract T load(String key,String secret) throws Exception;

	@Override
	public T loadBytes(byte[] data, String charset) throws Exception {
		return null;
	}
}
