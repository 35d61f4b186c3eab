// Stand-in for zlc.season.rxdownload3.RxDownload (RxDownload 1.2.x, served by no Maven registry): downloads a
// mission's URL with OkHttp into savePath/saveName, emitting Downloading (with sizes) then Succeed or Failed.
// A mission whose file is already complete answers Succeed at once. Only the calls the app makes.
package zlc.season.rxdownload3

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Normal
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Succeed
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

object RxDownload {
    private val client = OkHttpClient()
    /** Missions by URL, and the file each one completed. */
    private val missions = ConcurrentHashMap<String, Mission>()
    private val completed = ConcurrentHashMap<String, File>()

    private fun fileOf(mission: Mission) = File(mission.savePath, mission.saveName)

    fun create(url: String, autoStart: Boolean = false): Flowable<Status> = create(Mission(url), autoStart)

    fun create(mission: Mission, autoStart: Boolean = false): Flowable<Status> {
        missions[mission.url] = mission
        if (!autoStart) {
            // Without autoStart this stub emits one Normal status and completes, starting no
            // download, whereas in RxDownload 3 the returned Flowable stays open and keeps
            // reporting the mission's later status changes.
            return Flowable.just(Normal(Status()))
        }
        return Flowable.create<Status>({ emitter ->
            val target = fileOf(mission)
            val done = completed[mission.url]
            if (done != null && done.exists()) {
                emitter.onNext(Succeed(Status(done.length(), done.length())))
                emitter.onComplete()
                return@create
            }
            val status = Status()
            try {
                client.newCall(Request.Builder().url(mission.url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code())
                    val body = response.body() ?: throw IOException("empty body")
                    status.totalSize = body.contentLength()
                    target.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                status.downloadSize += n
                                emitter.onNext(Downloading(status))
                            }
                        }
                    }
                }
                if (status.totalSize <= 0) status.totalSize = status.downloadSize
                completed[mission.url] = target
                emitter.onNext(Succeed(status))
                emitter.onComplete()
            } catch (e: Exception) {
                // The partial file is deleted, so a retried create downloads again from byte zero,
                // whereas the library can resume an interrupted download with ranged requests.
                target.delete()
                emitter.onNext(Failed(status, e))
                emitter.onComplete()
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
    }

    fun isExists(mission: Mission): Maybe<Boolean> = Maybe.just(missions.containsKey(mission.url))

    fun delete(mission: Mission, deleteFile: Boolean = false): Maybe<Any> = Maybe.fromCallable {
        missions.remove(mission.url)
        val file = completed.remove(mission.url)
        if (deleteFile) {
            (file ?: fileOf(mission)).delete()
        }
        true
    }

    /** The completed file of the mission with this URL. */
    fun file(url: String): Maybe<File> = Maybe.defer {
        val file = completed[url]
        if (file != null && file.exists()) Maybe.just(file) else Maybe.empty()
    }
}
