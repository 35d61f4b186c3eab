/*
 * Adds a shared set of device, account, channel and location parameters to the query string of
 * each request the host filter lets through, then signs them and watches login responses.
 * ApiBaseParamInterceptor is a singleton, so init must run before getInstance. The params map is
 * filled once at construction. After that it is updated asynchronously by the fingerprint and
 * location streams, and changed by the user setters, addClientParams and recordApiResponse.
 * interceptAllowed merges the map into each request, and computeSign adds a signature built from
 * query, shared and form values. Responses to the two login paths refresh colaId and passportId
 * and send a pingback.
 */
package com.iqiyi.cola.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iqiyi.cola.fingerprint.FingerprintProvider
import com.iqiyi.cola.location.LocationError
import com.iqiyi.cola.location.LocationProvider
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.passport.base.PassportInfo
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.NetworkUtils
import com.iqiyi.cola.util2.Md5Util
import com.iqiyi.net.BaseResp2
import com.iqiyi.net.DeviceInfo
import com.iqiyi.net.HostFilterInterceptor
import com.velreren.Protect
import com.qualafen.crashreporter.c.i_2
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is private, so instances come only from init. hostFilter goes to
 * HostFilterInterceptor, which routes each request to interceptAllowed or proceedUnfiltered.
 */
class ApiBaseParamInterceptor private constructor(private val context: Context, hostFilter: Array<String>) : HostFilterInterceptor(*hostFilter) {

    companion object {

        /**
         * Because the field is lateinit, calling getInstance before init throws
         * UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: ApiBaseParamInterceptor

        @JvmStatic
        fun getInstance(): ApiBaseParamInterceptor = instance

        fun init(context: Context, hostFilter: Array<String>) {
            // Calling init again replaces the instance, and the new one rebuilds params from
            // scratch, dropping user or channel values set on the old one.
            instance = ApiBaseParamInterceptor(context, hostFilter)
        }

        private val gson = Gson()
        private val UTF8 = Charset.forName("UTF-8")
    }


    /**
     * The request thread and the Rx callbacks both write here. Every entry is copied into the
     * query string of each allowed request, so a key holding an empty string is still sent, with
     * no value.
     */
    val params = ConcurrentHashMap<String, String>()

    init {
        val imei = i_2.b(context)

        // imei and androidId are sent only as MD5 hashes. An empty imei is sent as an empty string
        // rather than hashed.
        params.putAll(mapOf("apiKey" to "android",
                "version" to "1.3.1",
                "deviceId" to DeviceInfo.getBaseIqid(),
                "userAgent" to Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE,
                "netstat" to NetworkUtils.getNetworkType(context),
                "platform" to "2",
                "iqid" to DeviceInfo.getIqid(),
                "imei" to if (TextUtils.isEmpty(imei))"" else encryptImei(imei),
                "androidId" to encryptImei(Settings.System.getString(context.contentResolver, Settings.System.ANDROID_ID)),
                "qiyiId" to PassportFacade.getQyId()))


        // The fingerprint arrives asynchronously, so requests made before it completes carry no
        // dfp key. Failures are ignored.
        FingerprintProvider.fetchFingerprint()
                .subscribeBy(onSuccess = {
                    params["dfp"] = it
                })


        // Only successful or offline-successful fixes update the coordinates, and each later fix
        // overwrites the previous one.
        LocationProvider.locate(context, 600 * 1000)
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = { location ->
                    if (location.locationError == LocationError.LOCATION_SUCCESS ||
                            location.locationError == LocationError.LOCATION_SUCCESS_OFFLINE) {
                        params["longitude"] = location.longitude.toString()
                        params["latitude"] = location.latitude.toString()
                    }
                })

    }

    /**
     * Unlike putPassportParams, this also sets colaId.
     */
    fun putUserParams(user: User) {
        params["authCookie"] = user.authCookie
        params["passportId"] = user.passportId
        params["colaId"] = user.colaId
    }

    fun putPassportParams(passportInfo: PassportInfo) {
        params["authCookie"] = passportInfo.authCookie
        params["passportId"] = passportInfo.passportId
    }

    /**
     * The keys are blanked rather than removed, so they still appear as empty query values and in
     * the signature.
     */
    fun clearUserParams() {
        params["authCookie"] = ""
        params["colaId"] = ""
        params["passportId"] = ""
    }

    /**
     * Stored under mkey, so reading before any set returns an empty string.
     */
    var channel: String
        get() = params["mkey"] ?: ""
        set(channel) {
            params["mkey"] = channel
        }


    @Throws(IOException::class)
    override fun interceptAllowed(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val host = request.url().host()
        val path = request.url().encodedPath()
        val parameterNames = request.url().queryParameterNames()
        val response: Response
        if (parameterNames != null) {
            // TreeMap keeps keys sorted, which fixes the order of parameters in the rebuilt URL. A
            // repeated query name keeps only its first value.
            val filteredParams = TreeMap<String, String>()
            for (name in parameterNames) {
                filteredParams[name] = request.url().queryParameter(name) ?: ""
            }

            addClientParams(filteredParams, request)
            // This runs after the request's own values are collected, so a name present in both
            // ends up with the shared value.
            filteredParams.putAll(params)

            // The signature source also includes form fields, which are never added to the URL. A
            // form field named like a query parameter overrides it in the signature only.
            val signMap = TreeMap<String, String>()
            signMap.putAll(filteredParams)
            if (request.body() != null && request.body() is FormBody) {
                val formBody = request.body() as FormBody
                for (i in 0..formBody.size() - 1) {
                    val formName = formBody.name(i)
                    val formValue = formBody.value(i)
                    signMap[formName] = formValue
                }

            }
            // The sign entry is added to filteredParams only, after signMap is complete, so it
            // never becomes part of its own source.
            signParams(filteredParams, signMap)
            // The URL is rebuilt from scheme, host, port and path alone, so original query
            // parameters survive only through filteredParams.
            val urlBuilder = HttpUrl.Builder()
                    .scheme(request.url().scheme())
                    .host(request.url().host()).port(request.url().port())
                    .encodedPath(request.url().encodedPath())
            for ((key, value) in filteredParams) {
                urlBuilder.addQueryParameter(key, value)
            }
            val url = urlBuilder.build()
            response = chain.proceed(request.newBuilder().url(url).build())

            recordApiResponse(host, path, response)
        } else {
            response = chain.proceed(request)
            recordApiResponse(host, path, response)
        }
        return response
    }

    @Throws(IOException::class)
    override fun proceedUnfiltered(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val host = request.url().host()
        val path = request.url().encodedPath()
        // Requests outside the host filter keep their URL unchanged, but their login responses are
        // still recorded.
        val response = super.proceedUnfiltered(chain)
        recordApiResponse(host, path, response)
        return response
    }

    private fun addClientParams(filteredParams: Map<String, String>, request: Request) {
        // clientTime is written into the shared map, so it stays there for later requests until it
        // is overwritten.
        params["clientTime"] = System.currentTimeMillis().toString()
        // A query authCookie is copied into the shared map and sent back unchanged, unless a
        // logged-in passport below replaces it.
        if (filteredParams.containsKey("authCookie")) {
            params["authCookie"] = filteredParams["authCookie"]!!
        }
        if (PassportFacade.isLoggedIn()) {
            params["authCookie"] = PassportFacade.getUserIdStream().orElse("")
            params["passportId"] = PassportFacade.getSecondIdStream().orElse("")
        }
    }


    private fun recordApiResponse(host: String, path: String, response: Response) {
        try {
            val body = readResponseBody(response)
            // Only these two paths are parsed. Every other response is still fully buffered by
            // readResponseBody before being ignored.
            if (path == "/v1/user/login") {
                val baseResp: BaseResp2<User> = gson.fromJson<BaseResp2<User?>>(body,
                        object : TypeToken<BaseResp2<User>>() {

                        }.type
                ) as BaseResp2<User>
                // colaId and passportId change only on success, but the pingback below is sent
                // whatever the result. The login and relogin branches differ only in rseat.
                if (baseResp.isSuccess) {
                    baseResp.data?.let { user ->
                        params["colaId"] = user.colaId
                        params["passportId"] = user.passportId
                        PingbackManager2.setAccount(user.passportId, user.colaId)
                    }
                }
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "log", "block" to "log_login", "position" to "0", "rseat" to "user")))
            }
            if (path == "/v1/user/relogin") {
                val baseResp: BaseResp2<User> = gson.fromJson<BaseResp2<User?>>(body,
                        object : TypeToken<BaseResp2<User>>() {

                        }.type
                ) as BaseResp2<User>
                if (baseResp.isSuccess) {
                    baseResp.data?.let { user ->
                        params["colaId"] = user.colaId
                        params["passportId"] = user.passportId
                        PingbackManager2.setAccount(user.passportId, user.colaId)
                    }

                }
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "log", "block" to "log_login", "position" to "0", "rseat" to "backend")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    @Throws(IOException::class)
    private fun readResponseBody(response: Response?): String {
        val responseBody = response?.body()
        if (responseBody != null) {
            val source = responseBody.source()
            // This buffers the whole body without consuming it, so the caller can still read the
            // response. Later reads use clones for the same reason.
            source.request(Long.MAX_VALUE)
            var buffer = source.buffer()
            val gzippedLength = responseBody.contentLength()
            val contentEncoding = response?.headers()?.get("Content-Encoding")
            if ("gzip".equals(contentEncoding, ignoreCase = true)) {
                var gzippedResponseBody: GzipSource? = null
                try {
                    // A clone is decompressed into a fresh buffer, leaving the buffered gzip bytes
                    // intact for the caller.
                    gzippedResponseBody = GzipSource(buffer.clone())
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                } finally {
                    gzippedResponseBody?.close()
                }
            }

            var charset: Charset = UTF8
            val contentType = responseBody.contentType()
            if (contentType != null) {
                try {
                    // Falls back to UTF-8 when the content type names no charset or an unsupported
                    // one.
                    charset = contentType.charset(UTF8)!!
                } catch (e: Exception) {
                    charset = UTF8
                }

            }

            // contentLength is -1 when unknown, which passes. Only a declared length of zero is
            // rejected.
            if (isPrintableBody(buffer) && gzippedLength != 0L) {
                return buffer.clone().readString(charset)
            }

        }
        // Reached for a missing, empty or binary-looking body, and caught by recordApiResponse.
        throw IllegalArgumentException("")
    }

    private fun isPrintableBody(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // At most 64 bytes are copied and up to 16 code points decoded. For example, a 10-byte
            // body is copied whole and the loop stops once the copy is exhausted.
            val byteCount = if (buffer.size() < 64) buffer.size() else 64
            buffer.copyTo(prefix, 0, byteCount.toLong())
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Whitespace controls such as tab and newline are allowed. Any other control
                // character marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            // Raised when the copied prefix ends partway through a multi-byte character.
            return false
        }

    }



    private fun signParams(filteredParams: TreeMap<String, String>, signParams: TreeMap<String, String>) {
        computeSign(filteredParams, signParams)
    }


    private fun computeSign(params: TreeMap<String, String>, signParams: TreeMap<String, String>, fieldName: String = "sign", log: ((tag: String, msg: String)->Unit)? = null) {
        // Sorted entries are joined as key=value with | between them, so {b=2, a=1} gives
        // "a=1|b=2". reduce would throw on an empty map, but signMap always holds the shared
        // params.
        val s = signParams.asSequence()
                .map { "${it.key}=${it.value}" }
                .reduce { acc, s -> "$acc|$s" }
        log?.invoke("ApiBaseParamInterceptor","SOURCE = $s")
        // The current time is passed along with the source string, so signing the same request
        // twice may give different values.
        val afterQdsf = computeQdsf(s, context, 4)
        log?.invoke("ApiBaseParamInterceptor","AFTER QDSF = $afterQdsf")
        // params here is the parameter, which shadows the class field, so the shared map is not
        // touched.
        params[fieldName] = afterQdsf
    }

    private fun encryptImei(imei: String): String {
        return Md5Util.md5(imei)
    }

    private fun computeQdsf(s: String, context: Context, appId: Long): String {
        return Protect.getQdsf(context, appId, s, System.currentTimeMillis())
    }
}
