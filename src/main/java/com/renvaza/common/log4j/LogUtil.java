package com.renvaza.common.log4j;

import android.content.Context;
import android.util.Log;

import com.renvaza.common.utils.HttpUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's log: every line goes to logcat as "tag: [sub] message"; once configureLog has named a
 * file, lines at or above its level are appended to that file too (the call log that
 * uploadLogFile sends).
 */
public class LogUtil {
    public enum LogLevel { DEBUG, INFO, WARN, ERROR }

    private static final String UPLOAD_URL = "https://logging.example/callstats-logging/data";
    private static Writer fileWriter;
    private static LogLevel fileLevel = LogLevel.DEBUG;
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /** Resets file logging; lines go to logcat only until configureLog names a file. */
    public static synchronized void initLog4jConfigur() {
        closeFile();
        fileLevel = LogLevel.DEBUG;
    }

    /** Appends lines of level or above to fileName (its folders are made). */
    public static synchronized void configureLog(String fileName, String tag, LogLevel level) {
        closeFile();
        fileLevel = level == null ? LogLevel.DEBUG : level;
        try {
            File file = new File(fileName);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            fileWriter = new FileWriter(file, true);
            write(LogLevel.INFO, tag, "log", "log file opened");
        } catch (IOException e) {
            Log.w(tag, "configureLog: " + e);
            fileWriter = null;
        }
    }

    private static void closeFile() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
            }
            fileWriter = null;
        }
    }

    private static synchronized void write(LogLevel level, String tag, String sub, String msg) {
        if (fileWriter == null || level.ordinal() < fileLevel.ordinal()) {
            return;
        }
        try {
            fileWriter.write(TIME.format(new Date()) + " " + level.name().charAt(0) + "/" + tag + ": [" + sub + "] " + msg + "\n");
            fileWriter.flush();
        } catch (IOException ignored) {
        }
    }

    public static void d(String tag, String sub, String msg) {
        Log.d(tag, "[" + sub + "] " + msg);
        write(LogLevel.DEBUG, tag, sub, msg);
    }

    public static void i(String tag, String sub, String msg) {
        Log.i(tag, "[" + sub + "] " + msg);
        write(LogLevel.INFO, tag, sub, msg);
    }

    public static void w(String tag, String sub, String msg) {
        Log.w(tag, "[" + sub + "] " + msg);
        write(LogLevel.WARN, tag, sub, msg);
    }

    public static void e(String tag, String sub, String msg) {
        Log.e(tag, "[" + sub + "] " + msg);
        write(LogLevel.ERROR, tag, sub, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        write(LogLevel.DEBUG, tag, tag, msg);
    }

    /**
     * Sends every ".txt" log of dir (not the one being written) to the log host, deleting each
     * one sent when delete is set. Runs on a thread of its own.
     */
    public static void uploadLogFile(Context context, final String dir, final boolean delete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = new File(dir).listFiles();
                if (files == null) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "text/plain");
                for (File f : files) {
                    if (!f.isFile() || !f.getName().endsWith(".txt") || f.length() == 0) {
                        continue;
                    }
                    if (HttpUtils.postFileSync(UPLOAD_URL, f, headers) && delete) {
                        f.delete();
                    }
                }
            }
        }, "hydra-log-upload").start();
    }
}
