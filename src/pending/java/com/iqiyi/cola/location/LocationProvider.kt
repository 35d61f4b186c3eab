package com.iqiyi.cola.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.baidu.location.BDLocation
import com.baidu.location.b_2
import com.baidu.location.e_2
import com.baidu.location.g_2
import io.b.o
import io.b.p
import io.b.q

object LocationProvider {

    private val options = g_2().apply {
        a = "gcj02"
        // 设置定位模式：低功耗
        a(g_2.a_2.Battery_Saving)
        // 扫描间隔，单位ms
        d = 10 * 60 * 1000
    }

    fun locate(context: Context, scanSpan: Int): o<Location> {
        // Replaces the ten-minute default on the shared options object, so every later client is
        // built with this value.
        options.d = scanSpan
        // A new client is built on every call, and LocationStopper gets that same client.
        val client = e_2(context.applicationContext, options)
        return o.a(LocationSubscriber(context, client)).a(LocationStopper(client)).b(io.b.a.b.a_2.a())
    }

    private class LocationSubscriber(private val context: Context, private val client: e_2): q<Location> {
        override fun a(emitter: p<Location>) {
            if (emitter.b()) {
                // Already disposed.
                return
            }
            // Only coarse location is checked; without it the client is never used and
            // NO_PERMISSION is sent.
            if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                client.a(object : b_2() {
                    override fun a(location: BDLocation?) {
                        // A null location is dropped, and nothing is emitted for it.
                        if (location != null) {
                            val locationError = location.h()
                            // Codes 161 and 61 both count as success.
                            if (locationError == LocationError.LOCATION_SUCCESS.code || locationError == LocationError.LOCATION_SUCCESS_OFFLINE.code) {
                                client.b(this)
                                client.c()
                                emitter.a(Location(latitude = location.d(), longitude = location.e()))
                            } else {
                                // Failure codes arrive as a Location value with 0.0 coordinates,
                                // not as an exception; any code not listed maps to
                                // SERVICE_EXCEPTION.
                                emitter.a(Location(locationError = when (locationError) {
                                    LocationError.NETWORK_ERROR.code -> LocationError.NETWORK_ERROR
                                    LocationError.NETWORK_ERROR_OFFLINE.code -> LocationError.NETWORK_ERROR_OFFLINE
                                    LocationError.DECRYPT_FAILED.code -> LocationError.DECRYPT_FAILED
                                    LocationError.SERVER_LOCATE_FAILED.code -> LocationError.SERVER_LOCATE_FAILED
                                    LocationError.INVALID_AK.code -> LocationError.INVALID_AK
                                    else -> LocationError.SERVICE_EXCEPTION
                                }))
                            }
                        }
                    }
                })
                client.b()
            } else {
                // Unlike provider failures, a missing permission reaches the subscriber as an
                // exception.
                emitter.a(LocationException(LocationError.NO_PERMISSION))
            }
        }
    }

    private class LocationStopper(private val client: e_2) : io.b.d.a_2 {
        @Throws(Exception::class)
        override fun a() {
            if (client.a()) {
                client.c()
            }
        }
    }
}
