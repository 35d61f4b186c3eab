/*
 * Wraps a LocationError so it can reach subscribers through Rx onError, using its message.
 */
package com.iqiyi.cola.location

class LocationException(private var error: LocationError) : Exception(error.msg)
