/*
 * Configures the DeviceId library with a provider built from the app's channel and version, then
 * caches the base IQID, IQID and RID as strings for later reads. DeviceParamsProvider supplies
 * DeviceId with the channel, the Android ID and a params map, and that map itself asks DeviceId
 * for the base IQID. init and getBaseIqid are synchronized on the object, but the other getters
 * are not.
 */
package com.iqiyi.net

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import org.velreren.video.DeviceId
import org.velreren.video.DeviceIdConfig
import org.velreren.video.v2.ParamsProvider
import org.velreren.video.v2.module.impl.DefaultModule

object DeviceInfo {
    // Callers read the ids through the get functions below.
    private var iqid: String = ""
    private var rid: String = ""
    private var baseIqidCache: String = ""
    private var baseIqid: String = ""

    @JvmStatic
    fun getIqid(): String = iqid

    @JvmStatic
    fun getRid(): String = rid

    @JvmStatic
    fun getBaseIqidCache(): String = baseIqidCache

    @JvmStatic
    @Synchronized
    fun getBaseIqid(): String = baseIqid

    /**
     * Must run before the IDs are read; until then all four get functions return empty strings.
     * DeviceId is configured with this provider before any ID is queried.
     */
    @Synchronized
    fun init(context: Context, channel: String, version: String) {
        DeviceId.init(DeviceIdConfig.Builder()
                .setParamsProvider(DeviceParamsProvider(channel, version))
                .setModule(DefaultModule())
                .build())
        // These reads happen only after DeviceId.init above, so the provider is already in place
        // when the IDs are computed.
        baseIqid = DeviceId.getBaseIQID(context)
        iqid = DeviceId.getIQID(context)
        // baseIqidCache comes from a second getBaseIQID call, made after getIQID.
        baseIqidCache = DeviceId.getBaseIQID(context)
        rid = DeviceId.getRID(context)
    }

    /**
     * Returns an empty string if the Settings lookup throws or gives null or empty, so the
     * provider never hands DeviceId a null ID.
     */
    private fun readAndroidId(context: Context): String {
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return if (TextUtils.isEmpty(androidId)) {
            ""
        } else androidId
    }

    class DeviceParamsProvider constructor(private val channel: String, private val version: String) : ParamsProvider {
        override fun getChannel(): String {
            return channel
        }

        override fun getDeviceId(context: Context): String {
            return readAndroidId(context)
        }

        /**
         * A LinkedHashMap keeps the keys in insertion order: platform_id, version, qyid.
         */
        override fun getParams(context: Context): Map<String, String> {
            val map: MutableMap<String, String> = LinkedHashMap()
            map["platform_id"] = "YOUR_PLATFORM_ID"
            map["version"] = version
            // Calls back into DeviceId from inside the provider it was configured with.
            map["qyid"] = DeviceId.getBaseIQID(context)
            return map
        }
    }
}
