/*
 * Checks for a patch, downloads it and hands it to Tinker for merging, on the patch executor
 * thread. run asks the requester for patch info unless a result was supplied or this patchId was
 * already handled, then processRequestResult marks it done, downloads, or cleans the installed
 * patch. A finished download stores the patch record and leaves an entry in pendingPatches for
 * reportResult.
 */
package com.iqiyi.hotfix;

import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hotfix.patchdownloader.BasePatchDownloader;
import com.iqiyi.hotfix.patchdownloader.DownloadCallback;
import com.iqiyi.hotfix.patchrequester.BasePatchRequester;
import com.iqiyi.hotfix.patchrequester.PatchRequestResult;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;

import java.util.HashMap;
import java.util.Map;

final class PatchTask implements Runnable {
    static final Map<String, Pair<PatchRequestResult, Object[]>> pendingPatches = new HashMap<>();

    private final BasePatchRequester requester;
    private final BasePatchDownloader downloader;
    private final PatchInfo patchInfo;
    private PatchRequestResult requestResult;
    private final PatchCallback callback;
    private final Object[] args;
    /**
     * Highest version whose download was started in this process, starting at 0; it only rises, so
     * a version must exceed every earlier one to be downloaded.
     */
    private static int lastVersion = 0;
    private final ApplicationLike applicationLike;
    private final String patchId;

    PatchTask(ApplicationLike applicationLike,
              String patchId,
              BasePatchRequester requester,
              BasePatchDownloader downloader,
              PatchInfo patchInfo,
              PatchRequestResult requestResult,
              PatchCallback callback,
              Object... args) {
        this.applicationLike = applicationLike;
        this.patchId = patchId;
        this.requester = requester;
        this.downloader = downloader;
        this.patchInfo = patchInfo;
        this.requestResult = requestResult;
        this.callback = callback;
        this.args = args;
    }

    @Override
    public void run() {
        if (requestResult == null) {
            // The timestamp key holds the last handled patchId, so a repeated patchId skips the
            // request; a null patchId never matches.
            if (!patchInfo.getTimestamp().equals(patchId)) {
                try {
                    requestResult = requester.request();
                    processRequestResult();
                } catch (IllegalAccessException e){
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e);
                    }
                } catch (BasePatchRequester.RequestException ex){
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onError(ex);
                    }
                }
            }
        } else {
            processRequestResult();
        }
    }

    private void processRequestResult() {
        if (requestResult != null && requestResult.isValid()) {
            TinkerLog.i("HotFix:PatchTask", "Request patch info successfully: " + requestResult.toString());
            // Matching stored patch id and version means this patch is already in place, so only
            // the patchId is marked handled.
            if (requestResult.getPatchId().equals(this.patchInfo.getPatchId()) && requestResult.getVersion().equals(this.patchInfo.getPatchVersion())) {
                saveTimestamp();
            } else {
                int version = Integer.valueOf(requestResult.getVersion());
                // Example: after version 3 started downloading, a result of 3 or 2 is only logged,
                // while 4 raises lastVersion to 4 and downloads.
                if (lastVersion < version) {
                    lastVersion = version;
                    TinkerLog.i("HotFix:PatchTask", "Start to download version %s patch file", requestResult.getVersion());
                    downloadPatch(version);
                } else {
                    TinkerLog.w("HotFix:PatchTask", "Current patch version %d is invalid, last running patch version %d"
                            , version, lastVersion);
                }
            }
        } else { // Invalid patch
            TinkerLog.i("HotFix:PatchTask", "No patch need to be installed!");
            saveTimestamp();
            savePatchInfo();
            cleanPatch();
        }
    }

    private void downloadPatch(final int version) {
        downloader.downloadPatch(this.patchId, requestResult, new DownloadCallback() {
            @Override
            public void onSuccess(final String filePath) {
                // A newer download started meanwhile changes lastVersion, so a stale file is
                // dropped: if 3 is downloading and 5 begins, the file for 3 is ignored.
                if (PatchTask.lastVersion == version) {
                    saveTimestamp();
                    savePatchInfo();
                    TinkerLog.i("HotFix:PatchTask", "Patch file %s is downloaded successfully, we are going to merge it", filePath);
                    // The record is saved before the merge is requested, so a later request with
                    // the same patchId or version is not downloaded again.
                    TinkerInstaller.onReceiveUpgradePatch(downloader.getContext(), filePath);
                    // Keyed by patchId, or by the patch version when patchId is empty
                    if(!TextUtils.isEmpty(patchId)) {
                        PatchTask.pendingPatches.put(patchId, new Pair<>(requestResult, args));
                    } else {
                        PatchTask.pendingPatches.put(requestResult.getVersion(), new Pair<>(requestResult, args));
                    }
                    if (callback != null) {
                        callback.onSuccess(filePath);
                    }
                } else {
                    TinkerLog.w("HotFix:PatchTask", "Patch file %s has been downloaded, but it's not the newest patch version", filePath);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        }, args);
    }

    private void saveTimestamp() {
        // An empty or null patchId is not stored, so such requests are never skipped by the
        // timestamp check.
        if (!TextUtils.isEmpty(patchId)) {
            patchInfo.setTimestamp(patchId);
        }
    }

    private void savePatchInfo() {
        if (requestResult != null) {
            patchInfo.setPatchId(requestResult.getPatchId());
            patchInfo.setPatchVersion(requestResult.getVersion());
        }
    }

    private void cleanPatch() {
        TinkerApplicationHelper.cleanPatch(applicationLike);
    }
}
