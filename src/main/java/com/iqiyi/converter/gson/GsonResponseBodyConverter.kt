/*
 * Reads a Retrofit response body into T with the TypeAdapter, and reports any failure as an
 * ApiException with ErrorCode.parseError.
 */
package com.iqiyi.converter.gson

import com.google.gson.JsonIOException
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseBodyConverter<T>(private val gson: Gson,
                                   private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        try {
            val jsonReader = gson.newJsonReader(value.charStream())
            // use closes the response body whether parsing returns or throws.
            value.use {
                val result = adapter.read(jsonReader)
                // The whole document must have been consumed
                if (jsonReader.peek() !== JsonToken.END_DOCUMENT) {
                    // Content after the first JSON value, as in {"a":1}{"b":2}, is rejected rather
                    // than ignored.
                    throw ApiException(error = ErrorCode.parseError, errorData = value.string(), e = JsonIOException(""))
                }
                return result
            }
        } catch (e: Exception) {
            // Any Exception, including Gson syntax errors and IO failures, is rethrown as a
            // parseError ApiException that carries the original exception as e.
            throw ApiException(error = ErrorCode.parseError, e = e)
        }
    }
}
