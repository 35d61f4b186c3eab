/*
 * Buffers LogLine entries in memory and, on export, builds a dated file from a logcat dump of this
 * process followed by the buffered lines. It then returns that file or a copy of its tail. Logger
 * feeds add on each logged call. exportLogs does all file work on the io scheduler and delivers
 * the LogFile on the main thread. The dated file name is fixed on the first export and reused for
 * the life of the instance, and the dated file itself is never shortened.
 */
package com.iqiyi.cola.log

import android.os.Process
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LogWriter(private val capacity: Int, private var logFileDir: File) {
    /** 当天的文件 */
    private var logFile: File? = null

    private var writer: BufferedWriter? = null
    /**
     * The size cap is 500 * 1024 = 512000 bytes.
     */
    private val maxSizeKb: Int = 500

    private val lines: BoundedQueue<LogLine> = BoundedQueue<LogLine>(capacity = capacity)

    /**
     * Runs after the queue above is built, yet a capacity of zero or less still fails
     * construction.
     */
    init {
        if (capacity <= 0) {
            throw IllegalArgumentException("capacity must be greater than zero")
        }
    }

    fun add(lineLog: LogLine) {
        lines.add(lineLog)
    }

    fun exportLogs(): Single<LogFile> {
        // The empty string only starts the chain; map runs the whole export on an io thread.
        return Single.just("")
                .subscribeOn(Schedulers.io())
                .map(Function<String, LogFile> {
                    if (!logFileDir.exists()) {
                        // mkdir creates only the last directory, so its parent must already exist.
                        logFileDir.mkdir()
                    }

                    // 日志文件按当天日期命名
                    if (logFile == null) {
                        // Named by the day of the first export in yyyy-MM-dd form, then kept for
                        // later exports.
                        logFile = File(logFileDir, SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()))
                    }



                    //1. 写入缓存日志信息
                    Runtime.getRuntime().exec("logcat -d --pid ${Process.myPid()} -f ${logFile?.absolutePath}").waitFor()

                    //2. 写入 主动写入的日志
                    // Opened in append mode so the buffered lines follow the logcat dump;
                    // drain empties the buffer, so each line is written once. If the write fails,
                    // the drained lines go back to the buffer for the next export.
                    val drained = lines.drain()
                    try {
                        writer = BufferedWriter(FileWriter(logFile, true))
                        writer?.newLine()
                        writer?.write("=====================================")
                        writer?.newLine()
                        for (line in drained) {
                            writer?.write(line.toString())
                            writer?.newLine()
                        }
                    } catch (e: Exception) {
                        for (line in drained) lines.add(line)

                    } finally {
                        // Closing flushes the buffered text; clearing the field leaves no stale
                        // handle between exports.
                        writer?.close()
                        writer = null
                    }

                    //3. 剪切 日志文件
                    val randomFile = RandomAccessFile(logFile, "rw")
                    val fileSize = randomFile.length()
                    // For a 600000-byte file, 600000 is at least 512000, so reading starts at byte
                    // 88000 and the last 512000 bytes are copied.
                    if (fileSize >= maxSizeKb * 1024) {
                        //定位到
                        randomFile.seek(fileSize - maxSizeKb * 1024)
                        var trimmedLog: File? = null
                        logFile?.let {
                            var tmpFileWriter: FileWriter? = null
                            try {
                                var bytes = ByteArray(4096)
                                // The copy sits beside the dated file with .log appended to its
                                // name and is overwritten by each trimmed export.
                                trimmedLog = File(logFile?.absoluteFile.toString() + ".log")
                                tmpFileWriter = FileWriter(trimmedLog)
                                var chunk = randomFile.read(bytes)
                                while (chunk != -1) {
                                    tmpFileWriter.write(String(bytes))
                                    chunk = randomFile.read(bytes)
                                }
                            } catch (e: Exception) {
                                // A failed copy is not exported; the whole dated file is.
                                trimmedLog = logFile
                            } finally {
                                tmpFileWriter?.close()
                            }
                        }
                        randomFile.close()
                        LogFile(trimmedLog)
                    } else {
                        randomFile.close()
                        // Under the cap, the dated file itself is exported.
                        LogFile(logFile)
                    }

                }).observeOn(AndroidSchedulers.mainThread())
    }

    companion object
}
