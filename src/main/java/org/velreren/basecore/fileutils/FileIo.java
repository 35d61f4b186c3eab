/*
 * Reads and writes whole text files, guarding each path with a ReentrantReadWriteLock from a
 * shared static map, so reads of one path can overlap while a write excludes readers and other
 * writers. Each read or write calls getLock to fetch or create the path's lock, takes the read or
 * write side, does its I/O, then unlocks and calls releaseLock, which drops the map entry once
 * nobody holds or waits for it. I/O failures go to ExceptionReporter instead of being thrown, and
 * show up as an empty string or a false result.
 */
package org.velreren.basecore.fileutils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.velreren.android.base.debug.Debugger;
import org.velreren.basecore.exception.ExceptionReporter;

public class FileIo {
	/**
	 * Keyed by the exact path string: readText uses the absolute path and writeTextAppend the path
	 * as given. An entry lives only while some thread holds or waits on its lock.
	 */
	private static ConcurrentMap<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

	private static String tag = FileIo.class.toString();

	public static String readFile(String filePath) {
		File f = new File(filePath);
		// A missing file gives an empty string, the same value an empty file or a failed read
		// gives.
		if (!f.exists()) {
			return "";
		}
		return readText(f, null);
	}

	@Deprecated
	public static String readFileCompat(String filePath) {
		return readFile(filePath);
	}

	/**
	 * A null or empty charset decodes with the platform default charset. result is set only after
	 * the whole file has been read, so a failure partway through returns an empty string rather
	 * than partial text.
	 */
	public static String readText(File file, String charset) {
		String result = "";
		if (file == null || !file.exists()) {
			return result;
		}
		StringWriter writer = new StringWriter();
		char cbuf[] = new char[4096];
		int len = 0;

		InputStreamReader reader = null;
		FileInputStream inputStream = null;
		ReentrantReadWriteLock lock;
		try {
			lock = getLock(file.getAbsolutePath());
			lock.readLock().lock();
		} catch (Exception e) {
			// lock failures only surface in debug builds
			if (Debugger.isDebug()) {
				ExceptionReporter.report(e);
				throw new RuntimeException(e);
			}
			return "";
		}
		try {
			inputStream = new FileInputStream(file);
			if (TextUtils.isEmpty(charset)) {
				reader = new InputStreamReader(inputStream);
			} else {
				reader = new InputStreamReader(inputStream, charset);
			}
			while (-1 != (len = reader.read(cbuf))) {
					writer.write(cbuf, 0, len);
			}
			result = writer.toString();
		} catch (Exception e) {
			ExceptionReporter.report(e);
		} finally {
			if (null != reader) {
				closeQuietly(reader);
			}
			closeQuietly(writer);
			if (null != inputStream) {
				closeQuietly(inputStream);
			}
			// Unlock comes before releaseLock because while this thread still held the read lock,
			// getReadLockCount would be nonzero and the map entry would be kept.
			lock.readLock().unlock();
			releaseLock(file.getAbsolutePath());
		}
		return result;
	}

	public static boolean writeText(String content, String filePath) {
		return writeTextAppend(content, filePath, false);
	}

	/**
	 * Missing parent directories and the file are created first. append false truncates, so
	 * writeText replaces the whole content, and true comes back only after flush succeeds.
	 */
	public static boolean writeTextAppend(String content, String filePath, boolean append) {
		if (content == null) {
			return false;
		}
		int len;
		char cbuf[] = new char[4096];
		ReentrantReadWriteLock lock = getLock(filePath);
		try {
			BufferedReader reader = null;
			BufferedWriter writer = null;
			FileWriter fw = null;
			try {
				lock.writeLock().lock();
				File file = new File(filePath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				fw = new FileWriter(file, append);
				reader = new BufferedReader(new StringReader(content));
				writer = new BufferedWriter(fw);
				while ((len = reader.read(cbuf)) != -1) {
					writer.write(cbuf, 0, len);
				}
				writer.flush();
				return true;
			} catch (Exception e) {
				ExceptionReporter.report(e);
				return false;
			} finally {
				if (null != reader) {
					closeQuietly(reader);
				}
				if (null != writer) {
					closeQuietly(writer);
				}
				if (null != fw) {
					closeQuietly(fw);
				}
			}
		} finally {
			lock.writeLock().unlock();
			releaseLock(filePath);
		}
	}
	
	private static ReentrantReadWriteLock getLock(String path) {
		// The check and insert run under the map's monitor, the same one releaseLock uses, so the
		// entry cannot be removed between the lookup and the return here.
		synchronized(locks) {
			if (locks.containsKey(path)) {
				return locks.get(path);
			}
			if (!locks.containsKey(path)) {
				locks.put(path, new ReentrantReadWriteLock());
			}
			return locks.get(path);
		}
	}
	
	/**
	 * Removes the entry only when no thread is queued on it and no thread holds it in either
	 * mode.
	 */
	private static void releaseLock(String path) {
		synchronized(locks) {
			if (!locks.containsKey(path)) {
				return;
			}
			ReentrantReadWriteLock lock = locks.get(path);
			if (lock.hasQueuedThreads()) {
				return;
			}
			if (lock.getReadLockCount() != 0) {
				return;
			}
			if (lock.isWriteLocked()) {
				return;
			}
			locks.remove(path);
		}
	}

	/** Closes a {@link Closeable}, reporting any {@link IOException} instead of throwing it */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}
		} catch (IOException e) {
			ExceptionReporter.report(e);
		}
	}

}
