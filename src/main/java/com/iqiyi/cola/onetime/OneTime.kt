/*
 * Uploads one-off log events to a remote addLog endpoint as signed multipart requests. init stores
 * the Application, fills the shared commonParams map and builds the Retrofit client, so it must
 * run before send, and setTestMode must run before init. send copies commonParams into a sorted
 * map, adds the event type and content, signs the joined key=value pairs, then uploads the fields
 * plus one file part on the io scheduler. Text content is paired with a fresh logcat dump from
 * buildLogFile, while a File content is uploaded itself.
 */
package com.iqiyi.cola.onetime

import android.app.Application
import android.content.Context
import android.util.ArrayMap
import android.util.Log
import com.iqiyi.cola.util.NetworkUtils
import com.iqiyi.net.ApiException
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.velreren.Protect
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object OneTime {

    private lateinit var mApp: Application
    /**
     * Read only inside init, where it picks the test or production base URL; changing it
     * afterwards does not affect the client already built.
     */
    private var testMode = false

    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }

    private val commonParams = ArrayMap<String, String>()

    fun init(mApp: Application,
             userId: String?,
             appId: Int = 1,
             phone: String?,
             deviceType: String = "android",
             deviceId: String?,
             extraParams: Map<String, String>
    ) {

        this.mApp = mApp

        // Extra params go in first, so an extra key with the same name as one of the fixed keys
        // below is overwritten by the fixed value.
        commonParams.putAll(extraParams)

        commonParams.put("userId", userId ?: "")
        commonParams.put("appId", appId.toString())
        commonParams.put("phone", phone ?: "")
        // The network type is captured once here and sent unchanged with every later request until
        // init runs again.
        commonParams.put("netstat", NetworkUtils.getNetworkType(mApp))
        commonParams.put("deviceType", deviceType)
        commonParams.put("deviceId", deviceId ?: "")

        oneTimeApi = Retrofit.Builder()
                .apply {
                    baseUrl(if (testMode) "https://test-api.app.example" else "https://api.app.example")
                    addCallAdapterFactory(RxCallAdapterFactory.create())
                    addConverterFactory(GsonConverterFactory.create())
                }
                .build().create(OneTimeApi::class.java)

    }

    private lateinit var oneTimeApi: OneTimeApi

    /**
     * Content that is neither a String nor a File matches no branch and nothing is sent. The call
     * returns at once; building the body and uploading run on the io scheduler, and failures only
     * reach the log through onError.
     */
    fun send(request: OneTimeRequest<*>) {

        when (val content = request.content) {
            is String -> {

                Single.create(SingleOnSubscribe<Pair<Map<String, RequestBody>, MultipartBody.Part>> { emitter ->

                    if (emitter.isDisposed) return@SingleOnSubscribe

                    // TreeMap orders entries by key, which fixes the order of the pairs that get
                    // signed.
                    val paramsMap = TreeMap<String, String>(commonParams)
                    paramsMap["eventType"] = request.eventType.toString()
                    paramsMap["content"] = content

                    // Sign over all parameters as key=value pairs in key order
                    val sign = paramsMap.entries.asSequence()
                            .map { "${it.key}=${it.value}" }
                            .reduce { acc, item -> "$acc|$item" }
                    // Example: with appId=1, content=hi and eventType=0 among the keys, the signed
                    // text reads appId=1|content=hi|...|eventType=0|... in key order; reduce never
                    // sees an empty sequence because eventType and content are always present.
                    val signN = computeSign(sign, mApp)

                    // The sign is added after signing, so it never covers itself.
                    paramsMap["sign"] = signN

                    val logFile = buildLogFile()

                    val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), logFile)
                    val filePart = MultipartBody.Part.createFormData("fileLog", logFile.name, fileBody)

                    // Every parameter, sign included, becomes its own text part keyed by its name
                    // for the @PartMap argument.
                    val textParams = paramsMap.entries.asSequence().map { it.key to RequestBody.create(MediaType.parse("multipart/form-data"), it.value) }.toMap()

                    emitter.onSuccess(textParams to filePart)

                }).subscribeOn(Schedulers.io()).flatMap { (text, file) ->
                    oneTimeApi.addLog(text, file)
                }.subscribeBy(onError = {
                    when (it) {
                        is ApiException -> {
                            Log.e("OneTime", "send failed error ${it.originalError}")
                        }
                        else -> {
                            Log.e("OneTime", "send failed error $it")
                        }
                    }
                })
            }
            is File -> {
                val file = content

                Single.create(SingleOnSubscribe<Pair<Map<String, RequestBody>, MultipartBody.Part>> { emitter ->

                    if (emitter.isDisposed) return@SingleOnSubscribe

                    val paramsMap = TreeMap<String, String>(commonParams)
                    paramsMap["eventType"] = request.eventType.toString()
                    // For file requests the content field is the fixed text log and the real
                    // payload travels as the fileLog part.
                    paramsMap["content"] = "log"

                    val sign = paramsMap.entries.asSequence()
                            .map { "${it.key}=${it.value}" }
                            .reduce { acc, item -> "$acc|$item" }

                    val signN = computeSign(sign, mApp)

                    paramsMap["sign"] = signN

                    val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    val filePart = MultipartBody.Part.createFormData("fileLog", file.name, fileBody)

                    val textParams = paramsMap.entries.asSequence().map { it.key to RequestBody.create(MediaType.parse("multipart/form-data"), it.value) }.toMap()

                    emitter.onSuccess(textParams to filePart)

                }).subscribeOn(Schedulers.io()).flatMap { (text, file) ->
                    oneTimeApi.addLog(text, file)
                }.subscribeBy(onError = {
                    when (it) {
                        is ApiException -> {
                            Log.e("OneTime", "send failed error ${it.originalError}")
                        }
                        else -> {
                            Log.e("OneTime", "send failed error $it")
                        }
                    }
                })

            }
        }
    }

    private fun buildLogFile(): File {
        // Named by the current day in yyyy-MM-dd form, so calls on the same day reuse one path in
        // the app's external files directory.
        val logFile = File(mApp.getExternalFilesDir(null), SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()))
        // Dumps the last 200 main-buffer lines in threadtime format into the file and blocks until
        // logcat exits.
        Runtime.getRuntime().exec("logcat -b main -d -v threadtime -t 200 -f ${logFile.absolutePath}").waitFor()

        var writer: BufferedWriter? = null
        try {
            // Opens in append mode to add a separator line after the dump; write errors are
            // ignored.
            writer = BufferedWriter(FileWriter(logFile, true)).apply {
                newLine()
                write("=====================================")
                newLine()
            }
        } catch (e: Exception) {
        } finally {
            writer?.close()
        }
        val raf = RandomAccessFile(logFile, "rw")

        // Large logs are cut down to their last 500 KB in a separate file
        return if (raf.length() >= 500 * 1024) {
            // Example: a 700 KB file seeks to 200 KB, so only the final 500 KB are copied.
            raf.seek(raf.length() - 500 * 1024)

            // The tail goes to a sibling file named after the day's file with .log appended, and
            // that file is returned instead.
            val outFile = File("${logFile.absoluteFile}.log")

            var fout: FileWriter? = null

            try {
                val buffer = ByteArray(1024 * 4)
                fout = FileWriter(outFile)
                var count = raf.read(buffer)
                while (count != -1) {
                    fout.write(String(buffer, 0, count))
                    count = raf.read(buffer)
                }
            } catch (t: Throwable) {

            } finally {
                fout?.close()
                raf.close()
            }
            outFile
        } else {
            raf.close()
            logFile
        }
    }

    /**
     * Passes the joined parameters, the domain (0 unless given) and the current time in
     * milliseconds to Protect.getQdsf and returns its result unchanged.
     */
    private fun computeSign(plaintext: String, context: Context, domain: Long = 0L): String {
        return Protect.getQdsf(context, domain, plaintext, System.currentTimeMillis())
    }
}
