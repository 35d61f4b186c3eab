/*
 * Turns each patch attempt into one explicit broadcast to PatchReportReceiver. onPatchServiceStart
 * resets the shared errorCode and errorMessage fields. Whichever failure callback runs then
 * overwrites both with its own code and a newline-separated "key:value" message. onPatchResult
 * reads them, replaces the code with 0 on success, tells UpgradePatchRetry the service finished
 * and sends the intent. Because the fields are shared across callbacks, a broadcast reflects the
 * failure recorded since the most recent start.
 */
package com.iqiyi.hotfix.tinker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.hotfix.util.TinkerUtils;
import com.iqiyi.hotfix.patchreporter.PatchReportReceiver;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

/**
 * Sends every patch result to PatchReportReceiver with a code: 0 success, 1 failure with no failure
 * callback, 2 dexopt, 3 exception, 4 info corrupted, 5 package check, 6 extract, 7 version check.
 */
public class TinkerPatchReporter extends DefaultPatchReporter {

    /**
     * Reset when a patch starts, set by the failure callbacks below and read in onPatchResult.
     */
    private int errorCode;
    /**
     * Sent as the errorMsg extra with every result, successful or not; it is null when no failure
     * callback has run since the start.
     */
    private String errorMessage;

    public TinkerPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);
        // Resetting at each start keeps a failure recorded for one patch from being reported with
        // the next one.
        errorCode = 1;
        errorMessage = null;
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        super.onPatchResult(patchFile, success, cost);
        // UpgradePatchRetry is notified before the broadcast is built, whatever the outcome.
        UpgradePatchRetry.getInstance(context).onPatchServiceResult();

        // On failure the code and message are the ones from this patch's failure callback. If none
        // has run, the code is 1 and the message is null.
        int result = errorCode;
        // Success overrides any stored code, so a stored 2 from a dex optimisation failure is sent
        // as 0.
        if (success) {
            result = 0;
        }

        Intent intent = new Intent();
        // An explicit component targets PatchReportReceiver by class, so the intent needs no
        // action.
        ComponentName componentName = new ComponentName(context, PatchReportReceiver.class);
        intent.setComponent(componentName);
        // Extras: code (int), patchPath (String), costTime (long, the cost passed in) and errorMsg
        // (String, possibly null).
        intent.putExtra("code", result);
        intent.putExtra("patchPath", patchFile.getAbsolutePath());
        intent.putExtra("costTime", cost);
        intent.putExtra("errorMsg", errorMessage);
        context.sendBroadcast(intent);
    }

    @Override
    public void onPatchDexOptFail(File patchFile, List<File> dexFiles, final Throwable t) {
        super.onPatchDexOptFail(patchFile, dexFiles, t);
        errorCode = 2;
        // The dex list is appended through its toString, giving one bracketed, comma-separated
        // line of file names.
        errorMessage = new StringBuilder()
                .append("methodName:").append("onPatchDexOptFail").append("\n")
                .append("patchFile:").append(patchFile.getName()).append("\n")
                .append("dexName:").append(dexFiles).append("\n")
                .append("stacktrace:").append(TinkerUtils.getStackTraceString(t))
                .toString();
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
        super.onPatchInfoCorrupted(patchFile, oldVersion, newVersion);
        errorCode = 4;
        errorMessage = new StringBuilder()
                .append("methodName:").append("onPatchInfoCorrupted").append("\n")
                .append("patchFile:").append(patchFile.getName()).append("\n")
                .append("oldVersion:").append(oldVersion).append("\n")
                .append("newVersion:").append(newVersion)
                .toString();
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        super.onPatchPackageCheckFail(patchFile, errorCode);
        // The parameter errorCode shadows the field, so the field needs this.; the field becomes 5
        // while the message records the library's own code from the parameter.
        this.errorCode = 5;
        errorMessage = new StringBuilder()
                .append("methodName:").append("onPatchPackageCheckFail").append("\n")
                .append("patchFile:").append(patchFile.getName()).append("\n")
                .append("errorCode:").append(errorCode)
                .toString();
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
        super.onPatchTypeExtractFail(patchFile, extractTo, filename, fileType);
        errorCode = 6;
        // extractTo contributes only its last path element, not the full directory path.
        errorMessage = new StringBuilder()
                .append("methodName:").append("onPatchTypeExtractFail").append("\n")
                .append("patchFile:").append(patchFile.getName()).append("\n")
                .append("extractTo:").append(extractTo.getName()).append("\n")
                .append("fileName:").append(filename).append("\n")
                .append("fileType:").append(fileType)
                .toString();
    }

    @Override
    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchVersion) {
        super.onPatchVersionCheckFail(patchFile, oldPatchInfo, patchVersion);
        errorCode = 7;
        // oldPatchInfo is not written into the message; only the patch file name and the new
        // version are.
        errorMessage = new StringBuilder()
                .append("methodName:").append("onPatchVersionCheckFail").append("\n")
                .append("patchFile:").append(patchFile.getName()).append("\n")
                .append("patchVersion:").append(patchVersion)
                .toString();
    }

    @Override
    public void onPatchException(File patchFile, final Throwable t) {
        super.onPatchException(patchFile, t);
        errorCode = 3;
        errorMessage = new StringBuilder()
                .append("methodName:").append("onPatchException").append("\n")
                .append("patchFile:").append(patchFile.getName()).append("\n")
                .append("stacktrace:").append(TinkerUtils.getStackTraceString(t))
                .toString();
    }
}
