/*
 * Appends text to a series of files in one directory and moves to a new file once the current one
 * reaches maxSize. The filter decides which files belong to the series, and the namer turns an
 * index into the file for that index. The current file's index is read back from the part of its
 * name after the last hyphen. append and file selection share the instance lock; readFile and
 * writeFile are static helpers without locking.
 */
package com.iqiyi.hcim.connection;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 可滚动文件存储
 */
final class RollingFileStore {

    private final String directory;
    private final long maxSize;
    private final FilenameFilter filter;
    /**
     * getCurrentFile asks the namer for index 1 when no matching file exists, and for index + 1 on
     * rollover.
     */
    private final FileNamer<Integer, File> namer;
    /**
     * Cached target of append; it is chosen again from the directory when it is null or the file
     * was deleted.
     */
    private File currentFile;

    interface FileNamer<T, R> {
        R apply(T integer);
    }

    RollingFileStore(String directory, long maxSize, FilenameFilter filter, FileNamer<Integer, File> namer) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.filter = filter;
        this.namer = namer;
    }

    /**
     * Each line gets a trailing newline, so content without a final newline reads back with one. A
     * null or missing file gives an empty string, and an I/O error returns the lines read up to
     * that point.
     */
    static String readFile(File file) {
        final StringBuilder builder = new StringBuilder();
        if (file != null && file.exists()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(bufferedReader);
                IoUtils.closeQuietly(fileReader);
            }
        }
        return builder.toString();
    }

    static void writeFile(File file, String content) {
        if (file != null) {
            FileWriter fileWriter = null;
            BufferedWriter writer = null;

            try {
                // Append mode adds content at the end and creates the file if it does not exist.
                fileWriter = new FileWriter(file, true);
                writer = new BufferedWriter(fileWriter);
                writer.append(content);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileWriter);
                IoUtils.closeQuietly(writer);
            }
        }
    }


    /**
     * list all files in the directory accepted by the filter;
     */
    final synchronized List<File> listFiles() {
        File[] files = new File(directory).listFiles(filter);
        // File.listFiles returns null when the path is not a readable directory; this is turned
        // into an exception rather than an empty list. Arrays.asList gives a fixed-size list.
        if (files == null) {
            throw new NullPointerException("listFiles == null, mParent: " + directory);
        }
        return Arrays.asList(files);
    }

    private synchronized File getCurrentFile() {
        File file = currentFile;
        if (file == null || !file.exists()) {
            File[] files = new File(directory).listFiles(filter);
            // An empty directory starts the series at index 1.
            if (files == null || files.length == 0) {
                file = namer.apply(1);
            } else {
                file = files[files.length - 1];
            }
        }
        // A file not yet created has length 0 and is kept. A full file whose name ends in -3 makes
        // the namer return index 4. The size is checked only before a write, so one append can
        // push a file past maxSize.
        currentFile = file.length() >= maxSize ? namer.apply(parseIndex(file) + 1) : file;
        return currentFile;
    }

    final synchronized void append(String content) {
        // Empty or null content is dropped without choosing, rolling or creating a file.
        if (!TextUtils.isEmpty(content)) {
            writeFile(getCurrentFile(), content);
        }
    }

    /**
     * A name ending in -12 gives 12. A name with no hyphen is parsed whole. A non-numeric last
     * part is logged and gives 0, so the next file would be index 1.
     */
    private int parseIndex(File f) {
        List<String> splits = Arrays.asList(f.getName().split("-"));
        String lastOne = splits.get(splits.size() - 1);
        try {
            return Integer.parseInt(lastOne);
        } catch (NumberFormatException e) {
            Logger.w(e);
        }
        return 0;
    }


}
