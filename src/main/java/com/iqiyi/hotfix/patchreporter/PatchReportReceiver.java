/*
 * Receives the merge-result broadcast, logs its extras and, when HotFix is installed, forwards the
 * code, message and duration under the patch name taken from the patch file's name.
 */
package com.iqiyi.hotfix.patchreporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.hotfix.HotFix;
import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public class PatchReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Missing extras default to -1 for the code and the cost time.
            int code = intent.getIntExtra("code", -1);
            String patchPath = intent.getStringExtra("patchPath");
            long costTime = intent.getLongExtra("costTime", -1);
            String errorMsg = intent.getStringExtra("errorMsg");
            File patchFile = new File(patchPath);
            String patchName = extractPatchName(patchFile.getName());
            TinkerLog.i("HotFix:PatchReport", "Merge result:\ncode:" + code + "\npatchPath:" + patchPath + "\nerrorMsg:" + errorMsg + "\ncostTime" + costTime);
            // Nothing is reported when the file name does not match patch<name>.zip.
            if (!TextUtils.isEmpty(patchName) && HotFix.isInstalled()) {
                HotFix.getInstance().reportPatchResult(patchName, code, errorMsg, costTime);
            }
        }
    }

    // Strips the "patch" prefix and ".zip" suffix, e.g. "patch123.zip" -> "123"
    private String extractPatchName(String patchFileName) {
        // Length 9 is "patch.zip" itself, so at least one character must sit between prefix and
        // suffix.
        if (TextUtils.isEmpty(patchFileName) || !patchFileName.startsWith("patch") || !patchFileName.endsWith(".zip") || patchFileName.length() <= 9) {
            return null;
        }
        // 5 skips "patch" and 4 drops ".zip".
        return patchFileName.substring(5, patchFileName.length() - 4);
    }
}
