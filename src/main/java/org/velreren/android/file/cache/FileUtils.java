/*
 * Writes strings to files and deletes files. Calls that use the same path string are serialized by
 * one ReentrantReadWriteLock write lock. The locks live in a shared map next to a per-path user
 * count: acquireLock raises the count and returns the existing lock or a new one, and releaseLock
 * lowers it and removes both map entries once the count reaches zero and the lock is free. Each
 * acquireLock must be matched by one releaseLock with the same string. Write and delete failures
 * go to ExceptionReporter and come back as false.
 */
package org.velreren.android.file.cache;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.velreren.basecore.exception.ExceptionReporter;

/**
 * 文件的存取工具方法
 *
 */
public class FileUtils {

    /**
     * Entries are added and removed only while this map's monitor is held, and that monitor also
     * guards lockUsers.
     */
    private static ConcurrentMap<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

    /**
     * Number of callers that have fetched the lock for a path and not yet released it. Guarded by
     * the monitor of locks.
     */
    private static final Map<String, Integer> lockUsers = new HashMap<String, Integer>();

    /**
     * 用于写简单的字符串文件
     * @param data 要写入的字符串
     * @param filePath 文件路径
     * @param append 是否追加写入
     */
    public static boolean writeString(String data, String filePath, boolean append) {
        // Null data returns false without creating the file. An empty string still creates the
        // file, and truncates it when append is false.
        if (data == null) return false;
        boolean success = false;
        // The count is taken before the try so that the releaseLock in the finally always balances
        // it.
        ReentrantReadWriteLock lock = acquireLock(filePath);
        BufferedReader reader = null;
        BufferedWriter writer = null;
        FileWriter fWriter = null;
        try {
            lock.writeLock().lock();

            File file = new File(filePath);
            // The result of mkdirs is not checked. A missing directory surfaces as an IOException
            // when the file is created, which is reported and yields false.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fWriter = new FileWriter(file, append);
            reader = new BufferedReader(new StringReader(data));
            writer = new BufferedWriter(fWriter);
            // Data is copied in chunks of 4096 chars, so 10,000 chars go out as 4096, 4096 and
            // 1808.
            char[] chars = new char[4096];
            int len = 0;
            while ((len = reader.read(chars)) != -1) {
                writer.write(chars, 0, len);
            }
            writer.flush();
            success = true;
        } catch (Exception e) {
            ExceptionReporter.report(e);
        } finally {
            if (reader != null) {
                closeQuietly(reader);
            }
            if (writer != null) {
                closeQuietly(writer);
            }
            if (fWriter != null) {
                closeQuietly(fWriter);
            }
            // Unlocking must come before releaseLock, because releaseLock keeps the map entry
            // while this thread still holds the write lock.
            lock.writeLock().unlock();
            releaseLock(filePath);
        }
        return success;
    }

    private static ReentrantReadWriteLock acquireLock(String path) {
        synchronized (locks) {
            Integer users = lockUsers.get(path);
            lockUsers.put(path, users == null ? 1 : users + 1);
            if (locks.containsKey(path)) {
                return locks.get(path);
            }
            if (!locks.containsKey(path)) {
                locks.put(path, new ReentrantReadWriteLock());
            }
            return locks.get(path);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ExceptionReporter.report(e);
            }
        }
    }

    // 锁无人持有且无人等待时从表中移除
    private static void releaseLock(String path) {
        synchronized (locks) {
            Integer users = lockUsers.get(path);
            // With two users of one path, the first release takes the count from 2 to 1 and
            // returns. The second release removes the entries.
            int remaining = users == null ? 0 : users - 1;
            if (remaining > 0) {
                lockUsers.put(path, remaining);
                return;
            }
            lockUsers.remove(path);
            if (locks.containsKey(path)) {
                ReentrantReadWriteLock lock = locks.get(path);
                // The entry is removed only once no caller still uses the lock and nothing is queued on it.
                if (!lock.hasQueuedThreads() && lock.getReadHoldCount() == 0 && lock.getWriteHoldCount() == 0) {
                    locks.remove(path);
                }
            }
        }
    }

    public static long fileSize(String path) {
        if (TextUtils.isEmpty(path)) return -1;
        File file = new File(path);
        // Returns -1 for a null or empty path, a missing file or a directory. The size is read
        // without taking the lock.
        return file.exists() && file.isFile() ? file.length() : -1;
    }

    public static boolean deleteFile(File file) {
        boolean deleted = false;
        if (file != null) {
            // The lock is keyed by getPath, so it is shared with writeString only when both use
            // the same path string.
            String path = file.getPath();
            ReentrantReadWriteLock lock = acquireLock(path);
            lock.writeLock().lock();
            try {
                if (file.exists()) {
                    deleted = file.delete();
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            } finally {
                lock.writeLock().unlock();
                releaseLock(path);
            }
        }
        return deleted;
    }

}
