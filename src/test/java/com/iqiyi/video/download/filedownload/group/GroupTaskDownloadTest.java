/*
 * Drives a two-file download group against a local CDN server: run registers the group callback
 * with GroupTaskDownloadManager.start before adding each task through FileDownloadAgent with no
 * per-task listener, so only the group callback reports back. The tasks share the group name
 * "skins" and files of 70,000 and 30,000 bytes, which the tests expect summed to 100,000; the
 * latch opens on the group's onComplete or onError.
 */
package com.iqiyi.video.download.filedownload.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.video.download.filedownload.agent.FileDownloadAgent;
import com.iqiyi.video.download.filedownload.bean.GroupDownloadInfo;
import com.iqiyi.video.download.filedownload.callback.GroupDownloadCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
 * A download group: GroupTaskDownloadManager.start registers the group's listener for each task, the tasks
 * are added through FileDownloadAgent, and the group reports summed progress and ends once every task ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupTaskDownloadTest {

    private final DownloadFileServer cdn = new DownloadFileServer();
    private Application app;

    private static final class GroupRecorder implements GroupDownloadCallback {
        /**
         * Counted down by onComplete or onError, whichever comes first; run waits on it for up to
         * 30 seconds.
         */
        final CountDownLatch end = new CountDownLatch(1);
        volatile GroupDownloadInfo completed;
        volatile GroupDownloadInfo failed;

        @Override public void onStart(GroupDownloadInfo info) { }
        @Override public void onDownloading(GroupDownloadInfo info) { }
        @Override public void onComplete(GroupDownloadInfo info) { completed = info; end.countDown(); }
        @Override public void onError(GroupDownloadInfo info) { failed = info; end.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cdn.start();
        // Zero-filled files of 70,000 and 30,000 bytes, summing to the 100,000 the completion and
        // total-size checks expect.
        cdn.files.put("/g/a.bin", new byte[70_000]);
        cdn.files.put("/g/b.bin", new byte[30_000]);
        // Same binding as for a single download: bindService is answered with this service's
        // binder.
        FileDownloadService service = Robolectric.setupService(FileDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.class),
                service.onBind(new Intent(app, FileDownloadService.class)));
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    private FileDownloadObject task(String path) {
        File target = new File(app.getFilesDir(), "group" + path);
        // made beforehand: two workers creating the same parent at once race (mkdirs is false for the loser,
        // which then fails with 10004)
        target.getParentFile().mkdirs();
        FileDownloadObject object = new FileDownloadObject(cdn.url(path), target.getName(), target.getAbsolutePath());
        // The shared group name ties each task to the group, and the completed info reports it
        // back.
        object.downloadConfig.groupName = "skins";
        return object;
    }

    private GroupRecorder run(List<FileDownloadObject> tasks) throws Exception {
        GroupRecorder recorder = new GroupRecorder();
        // Called before any task is added, so the group's listener is registered for each task
        // before the agent queues it.
        GroupTaskDownloadManager.start(tasks, recorder);
        for (FileDownloadObject task : tasks) {
            // A null listener, since progress and the end are read through the group callback.
            FileDownloadAgent.addTask(app, task, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the group never ended", recorder.end.await(30, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void groupCompletesWithTheSummedSizeOfItsTasks() throws Exception {
        GroupRecorder r = run(Arrays.asList(task("/g/a.bin"), task("/g/b.bin")));

        assertNotNull(r.completed);
        assertEquals("skins", r.completed.getGroupName());
        assertEquals(2, r.completed.getCompleteCount());
        // 70,000 + 30,000 bytes downloaded across both tasks.
        assertEquals(100_000L, r.completed.getCompleteSize());
        assertTrue(new File(app.getFilesDir(), "group/g/a.bin").exists());
        assertTrue(new File(app.getFilesDir(), "group/g/b.bin").exists());
    }

    @Test
    public void groupAskingForItsTotalSizeGetsTheSumOfItsFiles() throws Exception {
        FileDownloadObject a = task("/g/a.bin");
        FileDownloadObject b = task("/g/b.bin");
        // The sizes set below equal the served files, so the expected total is 70,000 + 30,000 =
        // 100,000 either way.
        a.downloadConfig.totalSizeRequired = true;
        b.downloadConfig.totalSizeRequired = true;
        a.fileSize = 70_000;
        b.fileSize = 30_000;

        GroupRecorder r = run(Arrays.asList(a, b));

        assertNotNull(r.completed);
        assertEquals(100_000L, r.completed.getTotalSize());
    }

    // Every task fails here: with a pending task met first in the status map, the group waits for it
    // (aggregateStatus stops at the first entry that is not complete), so which failure reports depends on
    // HashMap order.
    @Test
    public void failingTasksFailTheGroup() throws Exception {
        // Neither path is on the server, so both tasks get a 404 and the error code carries it
        // whichever failure reports.
        GroupRecorder r = run(Arrays.asList(task("/g/missing.bin"), task("/g/gone.bin")));

        assertNotNull(r.failed);
        assertEquals("-1#10016-404", r.failed.getErrorCode());
    }
}
