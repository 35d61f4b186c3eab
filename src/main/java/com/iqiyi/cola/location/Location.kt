/*
 * Holds one location fix; default coordinates are 0.0 with success status.
 */
package com.iqiyi.cola.location

data class Location (
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val locationError: LocationError = LocationError.LOCATION_SUCCESS) {
}
