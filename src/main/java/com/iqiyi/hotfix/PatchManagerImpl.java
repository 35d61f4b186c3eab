/*
 * Runs patch checks on the shared patch executor and reports install results. A request becomes a
 * PatchTask unless the stored debug flag is set, in which case that one request is skipped and the
 * flag reset. Reports are matched to tasks through PatchTask's pending map.
 */
package com.iqiyi.hotfix;

import android.util.Pair;

import com.iqiyi.hotfix.patchdownloader.BasePatchDownloader;
import com.iqiyi.hotfix.patchreporter.BaseReporter;
import com.iqiyi.hotfix.patchreporter.PatchResult2;
import com.iqiyi.hotfix.patchrequester.BasePatchRequester;
import com.iqiyi.hotfix.patchrequester.PatchRequestResult;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.util.TinkerLog;

final class PatchManagerImpl extends PatchManager {
    private final ApplicationLike applicationLike;
    private final BasePatchDownloader downloader;
    private final BasePatchRequester requester;
    private final BaseReporter reporter;

    private final PatchInfo patchInfo;

    private String currentVersion;

    PatchManagerImpl(ApplicationLike applicationLike,
                     BasePatchRequester requester,
                     BasePatchDownloader downloader,
                     BaseReporter reporter) {
        this(applicationLike, requester, downloader, reporter, new PatchInfoStore(applicationLike.getApplication()));
    }

    /**
     * Takes the store as a parameter so a PatchInfo other than the preferences-backed one can be
     * supplied.
     */
    PatchManagerImpl(ApplicationLike applicationLike,
                     BasePatchRequester requester,
                     BasePatchDownloader downloader,
                     BaseReporter reporter,
                     PatchInfo patchInfo) {
        this.applicationLike = applicationLike;
        this.downloader = downloader;
        this.requester = requester;
        this.reporter = reporter;
        this.patchInfo = patchInfo;
    }

    @Override
    public void requestPatch(String patchId, Object... args) {
        // Null result and callback make the task query the requester itself.
        submitPatch(patchId, null, null, args);
    }

    public void submitPatch(String patchId, PatchCallback callback, PatchRequestResult result, Object... args) {
        if (patchInfo.isDebug()) {
            TinkerLog.i("Tinker:PatchManagerImpl", "Last patch is installed manually, so skip automatic installation at this time!");
            // Clearing the flag means only the first request after a manual install is skipped;
            // the next one is queued normally.
            patchInfo.setDebug(false);
        } else {
            PatchExecutor.getExecutor().execute(new PatchTask(applicationLike, patchId, requester, downloader
                    , patchInfo, result, callback, args));
        }
    }

    @Override
    public String getCurrentVersion() {
        // Null until loadVersion runs, then the stored version or "unknown".
        return currentVersion;
    }

    @Override
    void loadVersion() {
        currentVersion = patchInfo.getPatchVersion();
    }

    @Override
    public void reportResult(String patchId, int errorCode, String filePath, long fileSize) {
        try {
            // Removing the entry means each downloaded patch is reported at most once and an id
            // with no pending download is ignored; the key must be the one PatchTask used, which
            // is the version when patchId was empty.
            Pair<PatchRequestResult, Object[]> requestInfo = PatchTask.pendingPatches.remove(patchId);
            if (requestInfo != null) {
                PatchResult2 patchResult = new PatchResult2(errorCode, filePath, fileSize, requestInfo.first, requestInfo.second);
                reporter.report(patchResult);
            }
        } catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }
}
