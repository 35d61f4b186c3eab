/*
 * Prepares rolling log files under the app's external Quill directory and queues formatted log
 * lines for them. init sets up the RollingFileStore on a single background thread, and each new
 * file it creates starts with a JSON header line from buildHeader. write stamps a line with the
 * process id and a millisecond time and offers it to a shared non-blocking queue.
 */
package com.iqiyi.hcim.connection;

import android.content.Context;

import com.iqiyi.hcim.client.ImSdk;
import com.iqiyi.hcim.utils.ContextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

final class QuillWriter {
    final static QuillWriter INSTANCE = new QuillWriter();

    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Created once, on the executor thread; a later init keeps the existing writer.
     */
    private static RollingFileStore fileWriter;
    private final static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Quill-single");
        }
    });
    private final static ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    /**
     * Runs on the executor, so the caller returns before the directory exists or the writer is
     * set.
     */
    final void init(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final File dir = context.getExternalFilesDir("Quill");
                if (dir != null && fileWriter == null) {
                    if (!dir.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        dir.mkdirs();
                    }
                    final String fileNamePrefix = dir.getAbsolutePath();
                    // Files hold at most 9216 bytes and only names starting with Q are listed. A
                    // new file is named Q plus a timestamp and a four-digit index, e.g. index 12
                    // gives -0012.
                    fileWriter =
                            new RollingFileStore(
                                    fileNamePrefix,
                                    /* maxFileSizeInBytes */ 9216L,
                                    (innerDir, name) -> name.startsWith("Q"),
                                    idx -> {
                                        final String index = String.format(Locale.getDefault(), "%04d", idx);
                                        // A local formatter, so creating a file needs no lock on
                                        // the shared timeFormat.
                                        final SimpleDateFormat fileNameFormat =
                                                new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
                                        final File file =
                                                new File(dir, "Q" + fileNameFormat.format(new Date()) + "-" + index);
                                        RollingFileStore.writeFile(file, buildHeader(context));
                                        return file;
                                    });
                }
            }
        });
    }

    /**
     * Header fields are the uid, today's date, the business from the SDK config and a fixed "p" of
     * 2, written as one JSON line. A JSON error or a null along the way is printed, and null is
     * returned instead.
     */
    private String buildHeader(Context context) {
        try {
            final JSONObject headerJson = new JSONObject();
            headerJson.put("u", ContextUtils.getUid(context));
            headerJson.put("s", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            headerJson.put("b", ImSdk.INSTANCE.getConfig().getBusiness());
            headerJson.put("p", "2");
            return headerJson.toString() + "\n";
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    final void write(String log) {
        int pid = android.os.Process.myPid();
        String time;
        // SimpleDateFormat is not thread-safe and write may be called from any thread, so
        // formatting is serialised on the shared instance.
        synchronized (timeFormat) {
            time = timeFormat.format(new Date());
        }
        // Example: pid 1234 and log "connect" give "1234 <time> connect" plus a newline.
        String data = String.format("%s %s %s\n", pid, time, log);
        queue.offer(data);
    }

}
