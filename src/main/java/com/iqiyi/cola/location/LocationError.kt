/*
 * Pairs a numeric status code with a message. The companion lists the fixed values that
 * LocationProvider compares against the location library's result type.
 */
package com.iqiyi.cola.location

data class LocationError(var code: Int, var msg: String) {
    companion object {
        val LOCATION_SUCCESS = LocationError(161, "定位成功")
        val LOCATION_SUCCESS_OFFLINE = LocationError(61, "定位成功")
        val DECRYPT_FAILED = LocationError(162, "请求串密文解析失败")
        val SERVER_LOCATE_FAILED = LocationError(167, "服务端定位失败")
        val INVALID_AK = LocationError(505, "AK不存在或者非法")
        val NETWORK_ERROR = LocationError(66, "网络异常，没有成功向服务器发起请求")
        val NETWORK_ERROR_OFFLINE = LocationError(62, "网络异常，没有成功向服务器发起请求")
        val SERVICE_EXCEPTION = LocationError(0, "定位服务异常")

        /**
         * Not a library code: LocationProvider sends it when the coarse location permission is
         * missing.
         */
        val NO_PERMISSION = LocationError(-1000, "没有定位权限,请检查是否开启了定位权限")
    }
}
