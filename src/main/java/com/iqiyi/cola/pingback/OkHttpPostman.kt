/*
 * Sends a package as an HTTP GET request built from its host, one path segment and its params as
 * query parameters, using one OkHttp client shared by all instances. Only a 2xx response counts as
 * success; any exception, including a host that fails to parse, yields false instead of
 * propagating.
 */
package com.iqiyi.cola.pingback

import com.iqiyi.cola.pingback.db.PbPackage
import com.iqiyi.net.okhttpReuse
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpPostman : Postman {

    companion object {

        /**
         * Built once from the reused client; the logging interceptor is set to NONE, so it logs
         * nothing.
         */
        private val client = run {
            val builder = okhttpReuse().newBuilder()
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            builder.addInterceptor(loggingInterceptor)
            builder.build()
        }

    }

    override fun deliver(pack: PbPackage): Boolean {
        return try {
            val requestBuilder = Request.Builder()

            // host
            val urlBuilder = HttpUrl.parse(pack.host)!!.newBuilder()

            // path
            urlBuilder.addPathSegment(pack.path)

            // query
            for ((key, value) in pack.params) {
                urlBuilder.addQueryParameter(key, value)
            }

            // build request
            val request = requestBuilder.url(urlBuilder.build()).build()
            // Blocks the calling thread; use closes the response after its status is read.
            val response = client.newCall(request).execute()
            response.use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }
}
