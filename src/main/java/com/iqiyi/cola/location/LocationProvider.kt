/*
 * Wraps the Baidu LocationClient in an RxJava Observable of Location values. locate configures the
 * shared options, builds a client, and returns an Observable. Subscribing to it registers a
 * listener and starts the client on the main thread, and disposing of it stops the client through
 * LocationStopper. On a success code the listener stops the client and emits a Location with
 * coordinates. On any other code it emits a Location carrying the error while the client keeps
 * running. If the coarse location permission is missing, the stream ends with a LocationException
 * instead.
 */
package com.iqiyi.cola.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action

object LocationProvider {

    /**
     * Shared by every locate call, and each call overwrites scanSpan before building a client, so
     * the 10-minute value here is replaced before any client uses it.
     */
    private val options = LocationClientOption().apply {
        coorType = "gcj02"
        // 设置定位模式：低功耗
        locationMode = LocationClientOption.LocationMode.Battery_Saving
        // 扫描间隔，单位ms
        scanSpan = 10 * 60 * 1000
    }

    fun locate(context: Context, scanSpan: Int): Observable<Location> {
        options.scanSpan = scanSpan
        val client = LocationClient(context.applicationContext, options)
        // subscribeOn runs LocationSubscriber.subscribe on the main thread. The shown code never
        // calls onComplete, even after a success.
        return Observable.create(LocationSubscriber(context, client)).doOnDispose(LocationStopper(client)).subscribeOn(AndroidSchedulers.mainThread())
    }

    private class LocationSubscriber(private val context: Context, private val client: LocationClient): ObservableOnSubscribe<Location> {
        override fun subscribe(emitter: ObservableEmitter<Location>) {
            if (emitter.isDisposed) {
                // Already disposed.
                return
            }
            if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                client.registerLocationListener(object : BDAbstractLocationListener() {
                    override fun onReceiveLocation(location: BDLocation?) {
                        if (location != null) {
                            val locationError = location.locType
                            // Both success codes (161 and 61) count as a fix. The listener is
                            // removed and the client stopped before emitting, so later fixes are
                            // not delivered.
                            if (locationError == LocationError.LOCATION_SUCCESS.code || locationError == LocationError.LOCATION_SUCCESS_OFFLINE.code) {
                                client.unRegisterLocationListener(this)
                                client.stop()
                                emitter.onNext(Location(latitude = location.latitude, longitude = location.longitude))
                            } else {
                                // Failures leave the client running, so a subscriber may receive
                                // repeated error Locations. Unknown codes map to
                                // SERVICE_EXCEPTION.
                                emitter.onNext(Location(locationError = when (locationError) {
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
                client.start()
            } else {
                emitter.onError(LocationException(LocationError.NO_PERMISSION))
            }
        }
    }

    private class LocationStopper(private val client: LocationClient) : Action {
        @Throws(Exception::class)
        override fun run() {
            // Only stops a client that is started. The listener stays registered.
            if (client.isStarted) {
                client.stop()
            }
        }
    }
}
