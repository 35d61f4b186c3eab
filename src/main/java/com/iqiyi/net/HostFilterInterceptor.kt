/*
 * Sends each OkHttp request one of two ways by its URL host. Hosts that match one parsed from the
 * constructor URLs go to the subclass's interceptAllowed. All others go to proceedUnfiltered,
 * which by default passes the request on unchanged.
 */
package com.iqiyi.net

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

abstract class HostFilterInterceptor(vararg httpUrls: String) : Interceptor {

    /**
     * Only the host is kept, so scheme, port and path play no part. Strings HttpUrl cannot parse
     * are dropped.
     */
    private val allowedHosts: Set<String> = httpUrls.map {
        HttpUrl.parse(it)?.host() ?: ""
    }.filterNot {
        it.isEmpty()
    }.toSet()

    final override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response

        // 主机不在过滤列表中，则执行不过滤操作
        if (!allowedHosts.contains(chain.request().url().host())) {
            response = proceedUnfiltered(chain)
        } else {
            // 执行过滤操作
            response = interceptAllowed(chain)
        }

        return response
    }

    open fun proceedUnfiltered(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    abstract fun interceptAllowed(chain: Interceptor.Chain): Response
}
