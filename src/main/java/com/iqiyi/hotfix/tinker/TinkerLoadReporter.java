/*
 * Reacts to Tinker's patch-load results. When the load code is zero and HotFix is installed, it
 * reloads the HotFix version, logs it and passes it to an overridable hook. After every load
 * result it triggers the upgrade-patch retry. On the main thread that retry waits for an idle
 * queue; on any other thread it runs at once. When a received patch fails with code -3 on a thread
 * with a Looper, the same patch file is re-submitted one minute later; every other override only
 * delegates to the superclass.
 */
package com.iqiyi.hotfix.tinker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.iqiyi.hotfix.HotFix;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

public class TinkerLoadReporter extends DefaultLoadReporter {

    public TinkerLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        super.onLoadResult(patchDirectory, loadCode, cost);

        // Runs only for load code 0 with HotFix installed; loadVersion is called before both reads
        // of getCurrentVersion, so the log and the hook see the same later value.
        if (loadCode == 0 && HotFix.isInstalled()) {
            HotFix.getInstance().loadVersion();
            TinkerLog.i("Tinker.LoadReporterEx", "Patch version %s loaded ok!", HotFix.getInstance().getCurrentVersion());
            onPatchVersionLoaded(HotFix.getInstance().getCurrentVersion());
        }

        // on the main thread the retry waits until the queue is idle
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(new Idle());
        } else {
            // Off the main thread the retry runs inside this callback, before it returns.
            UpgradePatchRetry.getInstance(context).onPatchRetryLoad();
        }
    }

    /**
     * Empty hook for subclasses, called only after a successful load with the version read from
     * HotFix.
     */
    protected void onPatchVersionLoaded(String currentVersion) {
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectory, String currentPatchName) {
        super.onLoadPatchVersionChanged(oldVersion, newVersion, patchDirectory, currentPatchName);
    }

    @Override
    public void onLoadFileMd5Mismatch(File patchDirectory, int fileType) {
        super.onLoadFileMd5Mismatch(patchDirectory, fileType);
    }

    @Override
    public void onLoadException(Throwable throwable, int errorCode) {
        super.onLoadException(throwable, errorCode);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);

        // Only error code -3 schedules a retry; every other code gets only the superclass
        // handling.
        if (errorCode == -3) {
            // The no-argument Handler binds to the current thread's Looper and cannot be built
            // without one, so on such a thread no retry is scheduled.
            if (Looper.myLooper() == null) {
                return;
            }

            // retry the patch after one minute
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hands the same absolute path back to TinkerInstaller on the thread that saw
                    // the failure.
                    TinkerInstaller.onReceiveUpgradePatch(context, patchFile.getAbsolutePath());
                }
            }, 1 * 60 * 1000);
        }
    }

    @Override
    public void onLoadFileNotFound(File patchFile, int fileType, boolean isDirectory) {
        super.onLoadFileNotFound(patchFile, fileType, isDirectory);
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        super.onLoadPackageCheckFail(patchFile, errorCode);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        super.onLoadPatchInfoCorrupted(oldVersion, newVersion, patchInfoFile);
    }

    private class Idle implements MessageQueue.IdleHandler {

        @Override
        public boolean queueIdle() {
            UpgradePatchRetry.getInstance(context).onPatchRetryLoad();
            // Returning false removes this handler after its first run, so each load result
            // triggers the retry once.
            return false;
        }
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
        super.onLoadInterpret(type, e);
    }

}
