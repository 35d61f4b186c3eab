/*
 * Supplies a fixed base URL string as the host value.
 */
package com.iqiyi.cola.pingback

class DefaultHostProvider : HostProvider() {

    override val host: String = "https://stats.example/"
}
