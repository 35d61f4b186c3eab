/*
 * Abstract source of a host string that subclasses supply as a property.
 */
package com.iqiyi.cola.pingback

abstract class HostProvider {

    abstract val host: String
}
