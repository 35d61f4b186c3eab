/*
 * Handles Tinker's final patch result in its result service. It drops a null result, kills the
 * patch service process, and on success deletes the raw patch file. When a restart is needed, it
 * waits for the screen to turn off and then kills its own process. A failed result gets no
 * handling here beyond the process kill. checkIfNeedKill wraps the superclass check and turns a
 * TinkerRuntimeException into "no restart".
 */
package com.iqiyi.hotfix.tinker;

import android.os.Process;

import com.iqiyi.hotfix.util.TinkerUtils;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.TinkerRuntimeException;

import java.io.File;

public class TinkerResultServiceEx extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            TinkerLog.e("HotFix:TinkerResultService", "CustomizedTinkerResultService received null result!!!!");
            return;
        }

        // the patch service process is no longer needed
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            // Only a successful result removes the raw patch file; on failure the file stays where
            // it is.
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            boolean needRestart = checkIfNeedKill(result);

            if (needRestart) {
                TinkerLog.i("HotFix:TinkerResultService", "tinker wait screen to restart process");
                // The kill is deferred to the screen-off callback rather than done at once.
                new TinkerUtils.RestartWaitScreen(getApplicationContext(), new TinkerUtils.RestartWaitScreen.RestartCallback() {
                    @Override
                    public void onScreenOff() {
                        killInBackground();
                    }
                });
            } else {
                TinkerLog.i("HotFix:TinkerResultService", "I have already install the newly patch version!");
            }
        }
    }

    @Override
    public boolean checkIfNeedKill(PatchResult result) {
        boolean success = true;
        try {
            success = super.checkIfNeedKill(result);
        } catch (TinkerRuntimeException e) {
            // A thrown TinkerRuntimeException counts as no restart needed, so onPatchResult logs
            // instead of waiting for screen-off.
            success = false;
        }
        return success;
    }

    private void killInBackground() {
        TinkerLog.i("HotFix:TinkerResultService", "app is background now, i can kill quietly");
        // Ends the process this service runs in, found through its own pid.
        Process.killProcess(Process.myPid());
    }

}
