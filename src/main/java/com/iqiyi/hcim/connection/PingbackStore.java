/*
 * Keeps ping-back JSON that failed to upload in size-limited files under the app's external
 * KeplerPingback directory and posts it again later. init builds the RollingFileStore, whose new
 * files start with "[", and append adds each record followed by a comma. batchUpload, on its own
 * single thread, reads a file, closes the array with parseArray and deletes the file once the
 * upload succeeds. Without init, append stores nothing.
 */
package com.iqiyi.hcim.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class PingbackStore {

    public static final PingbackStore INSTANCE = new PingbackStore();

    private static final SimpleDateFormat fileNameFormat =
            new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());

    /**
     * Static and created once, so a second init keeps the first writer. batchUpload locks on it
     * while a file is read and deleted.
     */
    private static RollingFileStore fileWriter;

    /**
     * Set on every init call and used by batchUpload to test the network.
     */
    private static ConnectivityManager connectivityManager;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PingbackStore-single");
        }
    });

    public final void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final File dir = context.getExternalFilesDir("KeplerPingback");
        if (dir != null && fileWriter == null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final String fileNamePrefix = dir.getAbsolutePath();
            // Files hold at most 10240 bytes and only names starting with PB are listed. Each new
            // file is named PB plus a timestamp and a four-digit index (index 7 gives the suffix
            // -0007) and begins with "[", so its records form an open JSON array.
            fileWriter =
                    new RollingFileStore(
                            fileNamePrefix,
                            /* maxFileSizeInBytes */ 10240L,
                            (dir1, name) -> name.startsWith("PB"),
                            idx -> {
                                final String index = String.format(Locale.getDefault(), "%04d", idx);
                                final File file =
                                        new File(dir, "PB" + fileNameFormat.format(new Date()) + "-" + index);
                                RollingFileStore.writeFile(file, "[");
                                return file;
                            });
        }
    }

    public final void append(String content) {
        if (fileWriter != null) {
            // Each record is written as newline, JSON, comma, newline, so a file reads "["
            // followed by comma-ended records and parseArray only has to close it.
            fileWriter.append("\n" + content + ",\n");
        }
    }

    /**
     * Any failure, such as having no writer before init, is reported as null, which ends
     * batchUpload's loop.
     */
    private List<File> getFiles() {
        try {
            return fileWriter.listFiles();
        } catch (Exception e) {
            return null;
        }
    }

    public final void batchUpload() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //遍历所有文件发送，直到无文件或无网络
                while (NetworkUtils.getNetworkStatus(connectivityManager) == 0) {
                    List<File> files = getFiles();
                    if (files == null || files.isEmpty()) {
                        break;
                    }
                    Logger.d("PingbackStore batchUpload, file count: " + files.size());
                    // Each pass handles only the first listed file. The list is fetched again
                    // after each one, so a deleted file drops out and a failed one is tried again
                    // while the network status stays 0.
                    File current = files.get(0);
                    Logger.d("PingbackStore batchUpload, current file: " + current);
                    // Holding the writer's lock from the read to the delete keeps append from
                    // adding records to the file in between, which the delete would lose.
                    synchronized (fileWriter) {
                        JSONArray jsonArray = parseArray(RollingFileStore.readFile(current));
                        //如果文件有毒直接删掉
                        if (jsonArray == null) {
                            current.delete();
                        } else {
                            //发送成功才能删除
                            if (HttpActions.uploadPingback(jsonArray)) {
                                Logger.d("PingbackStore batchUpload, delete it: " + current.delete());
                            }
                        }
                    }
                    // Pauses three seconds between files, including after a failed upload.
                    NetworkUtils.sleep(3L, TimeUnit.SECONDS);
                }
                Logger.d("PingbackStore batchUpload, done");
            }
        });
    }

    /**
     * Example: a file ending with ",\n" loses its last character, the newline, and gains "]". A
     * file holding only the header "[" becomes "]", fails to parse and returns null, so
     * batchUpload deletes it.
     */
    private JSONArray parseArray(String raw) {
        try {
            if (!TextUtils.isEmpty(raw)) {
                String json = raw.substring(0, raw.length() - 1);
                json += "]";
                return new JSONArray(json);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return null;
    }
}
