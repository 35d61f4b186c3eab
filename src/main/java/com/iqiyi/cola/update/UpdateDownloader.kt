/*
 * Downloads an update APK through either the RxDownload library or the system DownloadManager,
 * then launches the package installer on the file. The companion extends SingletonHolder with this
 * constructor as its factory, and init registers a receiver for the system download-complete
 * broadcast. On the DownloadManager path, enqueueDownload saves the task id and version in
 * UpdatePreferences. A later call for the same version can then open, restart or wait on that task
 * instead of enqueuing blindly. The in-memory downloadId links the last enqueue to the receiver,
 * which opens the file when that id finishes. On the RxDownload path, status goes to callbacks,
 * and installing is a separate call to install.
 */
package com.iqiyi.cola.update

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.util.Log
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.cola.util.getLongOrDefault
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Status
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Succeed

/** 下载管理器。 */
class UpdateDownloader(context: Context) {

    /**
     * Holds the application context rather than the caller's, so this long-lived object and its
     * registered receiver do not keep an activity alive.
     */
    val context: Context = context.applicationContext

    /**
     * 下载类型。
     */
    enum class DownloadType {

        /** **通过[RxDownload]下载**。 */
        RXDOWNLOAD,

        /** **通过[DownloadManager]下载**。同一版本已有下载任务时会复用该任务。 */
        DOWNLOAD_MANAGER
    }

    @Suppress("JoinDeclarationAndAssignment")
    companion object : SingletonHolder<UpdateDownloader, Context>(::UpdateDownloader)

    private val preferences: UpdatePreferences

    /** 下载ID。 **仅供[DownloadType.DOWNLOAD_MANAGER]使用**。 */
    private var downloadId = 0L

    /** 下载完成广播接收器。 **仅供[DownloadType.DOWNLOAD_MANAGER]使用**。 */
    private val receiver = DownloadCompleteReceiver()

    /**
     * Kotlin runs initializers in declaration order, so context and receiver already exist here.
     */
    init {
        preferences = UpdatePreferences(this.context)

        // 注册 广播接收器
        this.context.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * 下载。
     *
     * @param version 安装包版本。使用[DownloadType.DOWNLOAD_MANAGER]时，若已经下载完成了指定版本，直接打开文件安装。
     * @param url 下载链接。
     * @param type 下载类型。
     * @param begin 下载开始回调。
     * @param progress 下载过程中回调。
     * @param success 下载成功回调。
     * @param failure 下载失败回调。
     */
    fun download(
        version: String,
        url: String,
        type: DownloadType,
        begin: () -> Unit,
        progress: (Status) -> Unit,
        success: (isCompleted: Boolean) -> Unit,
        failure: () -> Unit
    ) {
        when (type) {
            DownloadType.RXDOWNLOAD -> {
                val dir = context.externalCacheDir
                // The file name is fixed as update.apk in the external cache directory.
                val task = Mission(url, "update.apk", dir.absolutePath)
                // blockingGet finishes the existence check and any deletion on the calling thread
                // before the new mission is created.
                val isDownloaded = RxDownload.isExists(task).blockingGet()
                if (isDownloaded) {// 任务已存在时先处理旧任务
                    RxDownload.delete(task).blockingGet()
                }
                var disposable: Disposable? = null
                // Starts true and becomes false at the first Downloading status. So success gets
                // true only if Succeed arrived with no Downloading status before it, and gets
                // false after a normal download with progress.
                var isCompleted = true
                disposable = RxDownload.create(task, true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(FunctionConsumer<Status> { status ->
                            progress.invoke(status)
                            when (status) {
                                is Succeed -> {// 下载完成可以命中这里
                                    // Disposing on a terminal status stops any further status
                                    // delivery to these callbacks.
                                    disposable?.dispose()
                                    success.invoke(isCompleted)
                                }
                                is Failed -> {// 错误状态命中这里
                                    disposable?.dispose()
                                    failure.invoke()
                                }
                                is Downloading -> {
                                    isCompleted = false
                                }
                            }
                        }, Consumer<Throwable> { failure.invoke() })
            }
            DownloadType.DOWNLOAD_MANAGER -> {
                val downloadManager = context
                        .getSystemService(android.content.Context.DOWNLOAD_SERVICE) as DownloadManager
                val preVersion = preferences.getString("update_download_version")
                // The stored version and id are written only by enqueueDownload, so a match means
                // this exact version was enqueued before.
                if (version == preVersion) {// 如果版本一致，重新下载时直接打开文件安装。非常快
                    // -1 is treated as no usable stored id.
                    val id = preferences.getLong("update_download_id")
                    if (id != -1L) {
                        downloadId = id
                        val query = DownloadManager.Query()
                        query.setFilterById(downloadId)
                        val cursor = downloadManager.query(query)
                        // An empty cursor means DownloadManager no longer knows the id, so a fresh
                        // task is enqueued.
                        if (cursor.moveToFirst()) {
                            val statusIndex =
                                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            // The status is read before closing, so the cursor is closed on this
                            // branch before any callback runs.
                            cursor.close()
                            // For example, with stored id 42, PAUSED or FAILED enqueues a new task
                            // and replaces id 42. SUCCESSFUL opens task 42 at once without calling
                            // begin. Any other status, such as pending or running, returns with no
                            // callback, and the receiver opens the file when task 42 completes.
                            when (statusIndex) {
                                DownloadManager.STATUS_PAUSED,
                                DownloadManager.STATUS_FAILED -> {
                                    begin()
                                    enqueueDownload(version, url, downloadManager)
                                }
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    openDownloadedFile(context, downloadId)
                                }
                                else -> {
                                    return
                                }
                            }
                        } else {// 用户删除了Downloads中的更新包
                            cursor.close()
                            begin()
                            enqueueDownload(version, url, downloadManager)
                        }
                    } else {// 版本一致，但是任务ID不存在
                        begin()
                        enqueueDownload(version, url, downloadManager)
                    }

                } else {// 版本不一致，重新下载
                    begin()
                    enqueueDownload(version, url, downloadManager)
                }
            }
        }
    }

    /** 执行下载任务。 **仅供[DownloadType.DOWNLOAD_MANAGER]使用**。 */
    fun enqueueDownload(version: String, url: String, downloadManager: DownloadManager) {
        // Called for a version mismatch, a missing stored id, a vanished task, or a paused or
        // failed one.
        val request = DownloadManager.Request(Uri.parse(url))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle("友趣")
        request.setDescription("安装包下载中...")
        // downloadId is set before it is persisted, so the receiver reacts only to this newest
        // task. A completion broadcast for any earlier id is ignored.
        downloadId = downloadManager.enqueue(request)
        // These two keys are what download later reads to decide whether to reuse this task.
        preferences.putLong("update_download_id", downloadId)
        preferences.putString("update_download_version", version);
    }

    // DownloadManager
    inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or extra yields -1, which never equals an id returned by enqueue.
            val id = intent?.getLongOrDefault(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
            // Compared against the in-memory id only. It starts at 0 and is set by enqueueDownload
            // or by the same-version branch of download.
            if (id == downloadId) {
                // Uses the outer application context rather than the receiver's parameter.
                openDownloadedFile(this@UpdateDownloader.context, downloadId)
            }
        }
    }


    /**
     * [RxDownload] 安装。
     *
     * @param url 安装包下载地址。
     */
    fun install(url: String) {
        Log.d("UpdateDownloadManager", "install: $url")
        // The file stored for this url is resolved asynchronously, and the install intent is
        // started on the main thread.
        RxDownload.file(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val authority = context.getPackageName() + ".rxdownload.provider"
                    val uri =
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                                FileProvider.getUriForFile(context, authority, it)
                            else
                                Uri.fromFile(it)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    // 查看所有权
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(intent)
                })
    }

    // DownloadManager
    private fun openDownloadedFile(context: Context, downloadId: Long) {
        val downloadManager = context
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        // use closes the cursor on every return path inside the block.
        downloadManager.query(query).use {
            if (it.moveToFirst()) {
                @SuppressLint("Range") val status = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                // Only a finished download is opened; any other status returns silently.
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    return
                }
                @SuppressLint("Range") val localUri = it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                // From N on, the stored local URI is used as given. Below N, a file Uri is built
                // from the local file name, and either path returns if its column is null.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0及其以上
                    if (localUri == null) {
                        return
                    }
                    Uri.parse(localUri)
                } else {
                    // 使用file:///storage/emulated/0的方式获取Uri
                    @SuppressLint("Range") val string = it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
                    if (string == null) {
                        return
                    }
                    Uri.fromFile(File(string))
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // 查看所有权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                context.startActivity(intent)
            }
        }
    }

}
