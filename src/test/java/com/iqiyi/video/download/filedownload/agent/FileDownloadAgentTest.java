/*
 * Exercises the download engine end to end against a local CDN server holding a seeded 300 KiB
 * file. setUp starts the server and makes Robolectric hand FileDownloadService's binder to
 * bindService; run then adds one task, idles the main looper and waits on the Recorder's latch,
 * which any of the four ending callbacks releases. The tests cover MD5 verification on success,
 * resuming from a partial ".cdf", repeated fetches on a bad sign, a truncated archive, a 404 and a
 * refused task, checked through the file on disk, the error code and the server's request log.
 */
package com.iqiyi.video.download.filedownload.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.video.download.filedownload.callback.DownloadTaskListener;
import com.iqiyi.video.download.filedownload.group.FileDownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import standin.DownloadFileServer;

/**
 * The file download engine as a caller uses it: FileDownloadAgent.addTask binds FileDownloadService (bound
 * the way Android binds the declared service), which queues a CdnDownloadTask whose worker fetches the file
 * from the CDN stand-in into "<path>.cdf", verifies it and renames it to the path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadAgentTest {

    private final DownloadFileServer cdn = new DownloadFileServer();
    private Application app;
    /**
     * 300 × 1024 = 307,200 bytes, filled in setUp from Random(7) so every run serves the same
     * data.
     */
    private final byte[] content = new byte[300 * 1024];

    /** Records the task's end. */
    private static final class Recorder implements DownloadTaskListener {
        /**
         * Released by whichever of onAddFailed, onComplete, onError or onAbort fires first; later
         * count-downs do nothing, and run waits on it.
         */
        final CountDownLatch end = new CountDownLatch(1);
        /**
         * Volatile because these may be written on a thread other than the test's, which reads
         * them after the latch opens.
         */
        volatile FileDownloadObject completed;
        volatile FileDownloadObject failed;
        volatile FileDownloadObject addFailed;
        volatile int progressCalls;

        @Override public void onAddFailed(FileDownloadObject o) { addFailed = o; end.countDown(); }
        @Override public void onStart(FileDownloadObject o) { }
        @Override public void onDownloading(FileDownloadObject o) { progressCalls++; }
        @Override public void onComplete(FileDownloadObject o) { completed = o; end.countDown(); }
        @Override public void onError(FileDownloadObject o) { failed = o; end.countDown(); }
        @Override public void onAbort(FileDownloadObject o) { end.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(content);
        cdn.start();
        cdn.files.put("/res/pack.bin", content);
        FileDownloadService service = Robolectric.setupService(FileDownloadService.class);
        // Maps the service's component to the binder from onBind, so the agent's bindService
        // connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.class),
                service.onBind(new Intent(app, FileDownloadService.class)));
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    private FileDownloadObject task(String path, String fileName) {
        // The parent directory is made here, before the worker writes the ".cdf" beside the
        // target.
        File target = new File(app.getFilesDir(), "dl/" + fileName);
        target.getParentFile().mkdirs();
        return new FileDownloadObject(cdn.url(path), fileName, target.getAbsolutePath());
    }

    private Recorder run(FileDownloadObject object) throws Exception {
        Recorder recorder = new Recorder();
        FileDownloadAgent.addTask(app, object, recorder);
        // Idling runs what was posted to the main thread, such as the service connection, before
        // the test blocks for up to 30 seconds on the latch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the task never ended", recorder.end.await(30, TimeUnit.SECONDS));
        return recorder;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Masking with 0xff keeps a negative byte from sign-extending, so -1 becomes 255 and
        // prints as "ff"; the 16 digest bytes give 32 lowercase hex characters for verifySign.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    @Test
    public void addedTaskDownloadsVerifiesAndRenamesTheFile() throws Exception {
        FileDownloadObject object = task("/res/pack.bin", "pack.bin");
        object.downloadConfig.needVerify = true;
        object.downloadConfig.verifySign = md5(content);

        Recorder r = run(object);

        assertNotNull("expected onComplete, got error " + (r.failed == null ? null : r.failed.errorCode), r.completed);
        File file = new File(object.getDownloadPath());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // After the rename no ".cdf" remains; the request log shows the fresh download asked for
        // the whole file from byte 0.
        assertFalse(new File(object.getDownloadingPath()).exists());
        assertTrue(cdn.requests.contains("/res/pack.bin|bytes=0-"));
        assertTrue(r.progressCalls > 0);
    }

    @Test
    public void partialFileIsResumedWithARangeRequest() throws Exception {
        FileDownloadObject object = task("/res/pack.bin", "resume.bin");
        try (FileOutputStream out = new FileOutputStream(object.getDownloadingPath())) {
            // The first 100,000 of the 307,200 bytes are left as a partial download, so the worker
            // should ask for "bytes=100000-" and add the other 207,200.
            out.write(content, 0, 100_000);
        }

        Recorder r = run(object);

        assertNotNull(r.completed);
        assertTrue(cdn.requests.toString(), cdn.requests.contains("/res/pack.bin|bytes=100000-"));
        assertArrayEquals(content, Files.readAllBytes(new File(object.getDownloadPath()).toPath()));
    }

    @Test
    public void fileFailingVerificationIsRetriedThenReportedAs10008() throws Exception {
        FileDownloadObject object = task("/res/pack.bin", "bad.bin");
        object.downloadConfig.needVerify = true;
        object.downloadConfig.verifySign = "00000000000000000000000000000000";

        Recorder r = run(object);

        assertNull(r.completed);
        assertEquals("-1#10008", r.failed.errorCode);
        assertFalse(new File(object.getDownloadPath()).exists());
        // Four requests reached the server for this one task, so the file was fetched four times
        // before the error was reported.
        assertEquals(4, cdn.requests.size());
    }

    @Test
    public void archiveCutShortFailsToUnzipAndIsReportedAs10009() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("skin.bin"));
            out.write(content);
            out.closeEntry();
        }
        // Only the first half of the archive is served, cutting the entry short so unzipping fails
        // after the download itself ends.
        cdn.files.put("/res/skin.zip", Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        FileDownloadObject object = task("/res/skin.zip", "skin.zip");
        object.downloadConfig.needUnzip = true;

        Recorder r = run(object);

        assertNull(r.completed);
        assertEquals("-1#10009", r.failed.errorCode);
    }

    @Test
    public void missingFileEndsWithTheHttpStatusInTheErrorCode() throws Exception {
        FileDownloadObject object = task("/res/none.bin", "none.bin");

        Recorder r = run(object);

        // The code ends with the server's 404 for a path it does not hold, and no target file is
        // left behind.
        assertEquals("-1#10016-404", r.failed.errorCode);
        assertFalse(new File(object.getDownloadPath()).exists());
    }

    @Test
    public void taskWithoutIdIsRefused() throws Exception {
        FileDownloadObject object = task("/res/pack.bin", "noid.bin");
        object.setId("");

        Recorder r = run(object);

        assertEquals("file id is null", r.addFailed.getErrorInfo().message);
        // The task is refused before any network request, and the refusal reaches onAddFailed
        // rather than onError.
        assertTrue(cdn.requests.isEmpty());
    }
}
