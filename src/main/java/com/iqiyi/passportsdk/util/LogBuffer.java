/*
 * Keeps a bounded, lock-guarded list of recent timestamped messages in one lazily created
 * instance. The static log methods only forward to Logger and do not touch the buffer.
 */
package com.iqiyi.passportsdk.util;

import com.iqiyi.passport.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class LogBuffer {
    /**
     * Running total of characters across the entries, kept in step with each add and each removal.
     */
    private int size;
    private int maxCount = 7;

    public static void log(String tag, String log) {
        Logger.log(tag, log);
    }

    public static void logFormat(String tag, String log, Object... args) {
        Logger.logFormat(tag, log, args);
    }

    private final ReentrantLock lock = new ReentrantLock();

    private final LinkedList<String> entries = new LinkedList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("(HH:mm:ss)");

    private LogBuffer() {
    }

    private volatile static LogBuffer instance;

    @SuppressWarnings("UnusedReturnValue")
    public static LogBuffer getInstance() {
        // Double-checked locking on the volatile field creates the instance once, even when
        // several threads race.
        if (instance == null) {
            synchronized (LogBuffer.class) {
                if (instance == null) {
                    instance = new LogBuffer();
                }
            }
        }
        return instance;
    }

    public void append(String msg) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Evicts the oldest entries until fewer than 7 remain and the total is below 20 * 1024
            // chars. The check runs before the add, so the new message can push the total past
            // that limit. For example, with 7 entries stored, one entry is dropped first.
            while (entries.size() >= maxCount || size >= 20 * 1024) {
                final String removed = entries.poll();
                size -= removed.length();
            }

            // Prefixes "(HH:mm:ss)". The shared SimpleDateFormat is only used while the lock is
            // held.
            final String append = timeFormat.format(new Date()) + msg;
            entries.offer(append);
            size += append.length();
        } finally {
            lock.unlock();
        }
    }

    public String dump() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // The list's toString gives the form "[a, b, c]", oldest first.
            return entries.toString();
        } finally {
            lock.unlock();
        }
    }

    public LinkedList<String> getEntriesReversed() {
        final LinkedList<String> reversed = new LinkedList<>();
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Copies under the lock and reverses outside it, so the result lists the newest entry
            // first and is detached from the buffer.
            reversed.addAll(entries);
        } finally {
            lock.unlock();
        }
        Collections.reverse(reversed);
        return reversed;
    }

}
