/*
 * Asks for one runtime permission, chosen by requestCode, behind a PermissionTipDialog, and
 * reports the outcome both to the caller and to the server. When the user allows in the dialog,
 * RxPermissions performs the system request. Each result is sent through
 * UserAuthApi.changeAuthStatus with a mapped code and 1 or 0, and the Boolean is handed to the
 * callback. The companion's apiService is built once and is shared by the instance flow and by
 * onRequestPermissionsResult, which reports results that arrive through the activity path. Below
 * Android M, or when the permission is already granted, the callback gets true at once and nothing
 * is reported.
 */
package com.iqiyi.cola.util2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import com.google.gson.GsonBuilder
import com.iqiyi.cola.friends.PermissionTipDialog
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.user2.UserAuthApi
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.Interceptor
import retrofit2.Retrofit

/**
 * fragmentManager hosts the tip dialog, and its tag lookup keeps a second dialog from opening
 * while one is showing.
 */
class PermissionRequester(private val fragmentManager: android.support.v4.app.FragmentManager) {

    companion object {

        /**
         * The two arrays are paired by index, and requestCode is not read. Each entry fires its
         * own changeAuthStatus call whose subscription is not kept, and a failure is only logged.
         */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                       grantResults: IntArray) {
            for (i in permissions.indices) {
                val permission = permissions[i]
                val isGranted = grantResults[i]
                apiService.changeAuthStatus(mapPermissionToCode(permission),
                        if (isGranted == PackageManager.PERMISSION_GRANTED) 1 else 0)
                        .subscribeBy(onError = {
                            Logger.instance.debug("PermissionRequester", "changeAuthStatus failed: $it")
                        })
            }
        }

        /**
         * Both storage permissions share code 5, so READ_EXTERNAL_STORAGE and
         * WRITE_EXTERNAL_STORAGE are indistinguishable on the server. Any unlisted permission maps
         * to -1 and is still sent.
         */
        private fun mapPermissionToCode(permission: String): Int {
            return when (permission) {
                Manifest.permission.RECORD_AUDIO -> 1
                Manifest.permission.CAMERA -> 3
                Manifest.permission.READ_CONTACTS -> 0
                Manifest.permission.READ_PHONE_STATE -> 4
                Manifest.permission.READ_EXTERNAL_STORAGE -> 5
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> 5
                Manifest.permission.ACCESS_FINE_LOCATION -> 6
                else -> -1
            }
        }

        // Reuses the cached client for the base url, or builds and caches a new one
        private val apiService: UserAuthApi = run {
            // The array is empty, so createClient receives no interceptors.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                // Gson gets BooleanAdapter for primitive boolean fields. The Rx call adapter lets
                // changeAuthStatus be subscribed with subscribeBy.
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                                .create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            // Logs the size of the shared client cache on every companion initialisation, whether
            // or not a new client was added.
            Logger.instance.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            clientPair.second.create(UserAuthApi::class.java)
        }
    }

    interface PermissionCallback {
        fun onResult(granted: Boolean)
    }

    /**
     * Holds the subscription from the most recent allow and is overwritten by the next one.
     */
    private var disposable: Disposable? = null
    private var permissionDialog: PermissionTipDialog? = null
    /**
     * The callback may be null, and results are then only reported to the server.
     */
    fun requestPermission(context: FragmentActivity, requestCode: Int, callback: PermissionCallback?) {

        // Below M, permissions are granted at install time, so the else branch reports true with
        // no dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var permission = ""
            // For example, 4100 selects CAMERA. A code outside 4097 to 4101 leaves permission as
            // the empty string.
            when (requestCode) {
                4097 -> permission = Manifest.permission.RECORD_AUDIO
                4098 -> permission = Manifest.permission
                        .WRITE_EXTERNAL_STORAGE
                4099 -> permission = Manifest.permission
                        .READ_CONTACTS
                4100 -> permission = Manifest.permission.CAMERA
                4101 -> permission = Manifest.permission.ACCESS_FINE_LOCATION
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager
                    .PERMISSION_GRANTED) {
                // Returns without invoking callback, so a caller blocked by an open dialog never
                // gets a result for this call.
                if (fragmentManager.findFragmentByTag("ColaRequestPerMissionDialogfragment") != null) {
                    return
                }
                // The dialog is built for each call that needs it, so its request code and
                // permission come from this call.
                run {
                    permissionDialog = PermissionTipDialog.newInstance(requestCode, object : PermissionTipDialog.AllowCallback {
                        override fun onAllow() {
                            // request emits a Boolean that is true only when the permission was
                            // granted.
                            val completable = RxPermissions(context).request(permission)
                            // The server report and the callback run on each emission, and a
                            // failed report does not stop the callback.
                            disposable = completable.subscribeBy(onNext = {
                                val code = mapPermissionToCode(permission)
                                apiService.changeAuthStatus(code,
                                        if (it) 1 else 0)
                                        .subscribeBy(onError = { error ->
                                            Logger.instance.debug("PermissionRequester", "changeAuthStatus failed: $error")
                                        })
                                callback?.onResult(it)
                            })

                        }
                    })
                }
                // The tag must match the one checked above for the duplicate guard to work.
                permissionDialog?.show(fragmentManager, "ColaRequestPerMissionDialogfragment")
            } else {
                // An already granted permission is reported as true to the caller only, not to the
                // server.
                if (callback != null) {
                    callback.onResult(true)
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(true)
            }
        }
    }


}
