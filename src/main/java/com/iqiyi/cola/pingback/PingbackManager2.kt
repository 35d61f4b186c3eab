/*
 * Central pingback facade: initialize wires a host provider and an HTTP postman into the shared
 * PingbackManager, switches it on connectivity broadcasts and caches device data such as screen
 * size, app version and a fingerprint that arrives asynchronously. buildPingback combines that
 * cached state, the current account and per-call fields into a PbPackage, which send hands to the
 * same sender. initialize must run before any pingback is built, because the host and application
 * are lateinit.
 */
package com.iqiyi.cola.pingback

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.view.WindowManager
import com.iqiyi.cola.fingerprint.FingerprintProvider
import com.iqiyi.cola.pingback.db.PbPackage
import com.iqiyi.cola.util.NetworkUtils
import com.iqiyi.net.DeviceInfo
import io.reactivex.rxkotlin.subscribeBy
import java.security.MessageDigest
import java.util.Random

object PingbackManager2 {
    private lateinit var mApp: Application


    private val sender = PingbackManager.getInstance()

    /** Callers reach the facade as PingbackManager2.instance as well as PingbackManager2. */
    val instance: PingbackManager2
        get() = this

    /**
     * Defaults to the MD5 hex of the time the object is loaded, so unless a caller overwrites it
     * the value changes with each process start; it is sent as "de".
     */
    var deviceId = md5(System.currentTimeMillis().toString())
    /**
     * Volatile because setAccount and clearAccount may write the account ids while another thread
     * reads them in buildParams.
     */
    @Volatile
    private var passportId = ""
    @Volatile
    private var colaId = ""
    private var resolution = "1280x800"
    private var uid = ""
    private var deviceFingerprint = ""
    private var appVersion = ""
    private val connectivityFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
    var channel: String = ""
    var sourceType: String = ""

    /**
     * Seeded from another Random; it is used only to add randomness to the "ce" hashes.
     */
    private val random: Random = Random(Random().nextLong())

    lateinit var mEnv: HostProvider

    fun initialize(application: Application, env: HostProvider = DefaultHostProvider()) {
        mApp = application
        mEnv = env
        PingbackManager.setDebug(false)
        sender.registerPostman(env.host, OkHttpPostman())
        sender.init(application)

        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        sender.setEnabled(!isNetworkAvailable(connectivityManager))
        application.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                context.let {
                    val cm = it?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val isNetworkAvailable = isNetworkAvailable(cm)
                    sender.setEnabled(!isNetworkAvailable)
                    if (isNetworkAvailable) {
                        sender.populate()
                    }
                }
            }
        }, connectivityFilter)

        resolution = getScreenResolution(application)
        uid = DeviceInfo.getBaseIqidCache()

        // The fingerprint arrives asynchronously: pingbacks built before it succeeds, or after a
        // failure (which is only logged), carry an empty "dfp".
        FingerprintProvider.fetchFingerprint().subscribeBy({
            Log.d("PingbackManager", "get fingerprint failed , " + it)
        }, {
            deviceFingerprint = it
        })

        appVersion = getAppVersion(application)
    }

    private fun getScreenResolution(context: Context): String {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        // getRealSize includes the system bars, so a 1080-wide phone yields something like
        // "1080x2340" rather than the usable window area.
        display.getRealSize(point)
        return "" + point.x + "x" + point.y
    }

    fun setAccount(passportId: String, colaId: String) {
        this.passportId = passportId
        this.colaId = colaId
    }

    fun send(pack: PbPackage) {
        sender.postPackage(pack)
    }

    /**
     * A network that is still connecting counts as available; the result is false when there is no
     * active network.
     */
    fun isNetworkAvailable(connectivityManager: ConnectivityManager): Boolean {
        val info = connectivityManager.activeNetworkInfo
        return info != null && info.isConnectedOrConnecting
    }

    private fun createPingback(path: String, time: Long = System.currentTimeMillis()): PbPackage {
        return PbPackage(host = mEnv.host, path = path, params = buildParams(time))
    }

    /**
     * Builds a fresh map on each call and reads the ids and DeviceInfo values at that moment, so
     * setAccount or clearAccount affect only pingbacks built afterwards. "stime" is in whole
     * seconds: a time of 12345678 ms gives "12345".
     */
    fun buildParams(time: Long): MutableMap<String, String> {
        return mutableMapOf(Pair("u", DeviceInfo.getBaseIqidCache()),
                Pair("pu", passportId),
                Pair("colaid", colaId),
                Pair("p1", "2_22_651"),
                Pair("v", appVersion),
                Pair("rn", System.nanoTime().toString()),
                Pair("dfp", deviceFingerprint),
                Pair("de", deviceId),
                Pair("stime", (time / 1000).toString()),
                Pair("os", "Android"),
                Pair("re", resolution),
                Pair("iqid", DeviceInfo.getIqid()),
                Pair("biqid", DeviceInfo.getBaseIqidCache()),
                Pair("mkey", channel),
                Pair("brand", Build.MODEL),
                Pair("ntwk", NetworkUtils.getNetworkType(mApp)),
                Pair("clt", sourceType)
        )
    }

    /**
     * The type selects extra fields: "20" adds "ce", an empty "hu" and an empty "r"; "22" adds
     * "ce" and "hu"; "30" adds only "ce"; any other type adds none. The caller's map is merged
     * last, so its entries override every generated key, including "t".
     */
    fun buildPingback(serverPath: String = "act", type: String, map: Map<String, String>? = null): PbPackage {
        val pack = createPingback(serverPath)
        pack.params["t"] = type
        when (type) {
            "20" -> {
                // "ce" is a 32-character MD5 hex of the cached uid, the nanosecond clock and a
                // random long, so two calls in a row give different values.
                pack.params["ce"] = md5(uid + System.nanoTime() + random.nextLong())
                pack.params["hu"] = ""
                pack.params["r"] = ""
            }
            "22" -> {
                pack.params["ce"] = md5(uid + System.nanoTime() + random.nextLong())
                pack.params["hu"] = ""
            }
            "30" -> {
                pack.params["ce"] = md5(uid + System.nanoTime() + random.nextLong())
            }
            else -> {
            }
        }
        map?.let { pack.params.putAll(map) }

        return pack
    }

    private fun getAppVersion(context: Context): String {
        val pm = context.packageManager
        val pi = pm.getPackageInfo(context.packageName, 0)
        // A null versionName is sent as an empty "v".
        return pi.versionName ?: ""
    }

    fun clearAccount() {
        passportId = ""
        colaId = ""
    }

    private fun md5(plainText: String): String {
        return digest("MD5", plainText)
    }

    /**
     * getInstance throws NoSuchAlgorithmException for an unsupported algorithm name; the text is
     * encoded as UTF-8 before hashing.
     */
    private fun digest(algorithm: String, original: String): String {
        val md: MessageDigest = MessageDigest.getInstance(algorithm)
        val result: ByteArray = md.digest(original.toByteArray())

        return hexadecimalDigest(result)
    }


    /**
     * 字节转十六进制
     */
    private fun hexadecimalDigest(source: ByteArray): String {
        val sb = StringBuilder(source.size * 2);
        for (b in source) {
            // Masking with 0xf after the shift drops the sign bits that toInt gives a negative
            // byte: byte -1 becomes int -1, shr 4 is still -1, and the mask gives 15, so 0xff
            // prints "ff". A 16-byte MD5 thus yields 32 characters.
            sb.append("0123456789abcdef"[b.toInt().shr(4) and 0xf])
            sb.append("0123456789abcdef"[b.toInt().and(0xf)])
        }
        return sb.toString();
    }
}
