/*
 * Holds global network settings: the interceptor list that createClient adds to every new client,
 * a base URL, and the flag that sets the logging level.
 */
package com.iqiyi.net

import java.util.LinkedList
import okhttp3.Interceptor

object ApiConfig {
    val interceptors = LinkedList<Interceptor>()
    var baseUrl: String = "https://api.example"
    var isDebug: Boolean = false

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }
}
