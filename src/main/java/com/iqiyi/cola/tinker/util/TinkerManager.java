/*
 * Sets up the hot-fix service for the app. It keeps the ApplicationLike and a crash handler in
 * static fields. installTinker builds request and report parameters from device fields and the
 * given id, then hands them to HotFix.install together with the requester, downloader, reporter
 * and applier objects. logEvent and getHotfixVersion forward to HotFix only after it reports
 * itself installed. setPatchRetryEnabled reads the stored ApplicationLike, so setApplicationLike
 * must run first.
 */
package com.iqiyi.cola.tinker.util;

import android.os.Build;

import com.iqiyi.cola.tinker.crash.CrashHandler;
import com.iqiyi.cola.tinker.patch.PatchDownloader;
import com.iqiyi.cola.tinker.patch.PatchReporter2;
import com.iqiyi.cola.tinker.patch.PatchRequester;
import com.iqiyi.cola.tinker.patch.TinkerPatchApplication;
import com.iqiyi.hotfix.HotFix;
import com.iqiyi.hotfix.patchreporter.DefaultReportParams;
import com.iqiyi.hotfix.patchrequester.DefaultPatchParams;
import com.iqiyi.net.DeviceInfo;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.net.URLEncoder;

public class TinkerManager {
    private static final String TAG = "Tinker.TinkerManager";
    private static ApplicationLike applicationLike;
    private static CrashHandler crashHandler;
    /**
     * Set only after HotFix.install returns, so an exception during install leaves it false and a
     * later call tries again.
     */
    private static boolean installed = false;

    public static void setApplicationLike(ApplicationLike app) {
        applicationLike = app;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static void initCrashHandler() {
        // The first handler created stays in place. Later calls neither make a new one nor reset
        // the default handler.
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    /**
     * Needs setApplicationLike called beforehand, because it dereferences applicationLike.
     */
    public static void setPatchRetryEnabled(boolean isEnabled) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(isEnabled);
    }

    /**
     * Does nothing until HotFix is installed, so events sent earlier are dropped.
     */
    public static void logEvent(String event, Object... objects) {
        if (HotFix.isInstalled()) {
            HotFix.getInstance().requestPatch(event, objects);
        }
    }

    /**
     * Returns null while HotFix is not installed.
     */
    public static String getHotfixVersion() {
        if (HotFix.isInstalled()) {
            return HotFix.getInstance().getCurrentVersion();
        }
        return null;
    }

    public static void installTinker(ApplicationLike appLike, String qipuId) {
        // Repeated calls only log a warning, so parameters from the first successful call stay in
        // effect.
        if (installed) {
            TinkerLog.w(TAG, "install tinker, but has installed, ignore");
            return;
        }
        // A null model becomes an empty string before URL-encoding. The one-argument encode uses
        // the platform default charset.
        String model = URLEncoder.encode(Build.MODEL == null ? "" : Build.MODEL);
        String iqid = DeviceInfo.INSTANCE.getIqid();
        // The same encoded model, device id and qipuId feed both builders: qipuId as mkey here and
        // as appK below, the model as uaModel and devUa.
        DefaultReportParams reportParams = new DefaultReportParams.Builder().setP1("").setCrpo("0").setPlgv("")
                .setPlg("").setV("1.3.1").setU("").setQyid(iqid).setPu("").setMkey(qipuId)
                .setOs(Build.VERSION.RELEASE).setUaModel(model).setPchv("")
                .setBrand(URLEncoder.encode(Build.BRAND == null ? "" : Build.BRAND)).build();
        DefaultPatchParams patchParams = new DefaultPatchParams.Builder().setAppK(qipuId).setAppV("1.3.1")
                .setQyid(iqid).setSecureP("GPhone").setSecureV("1").setPlatformId("11125")
                .setDevOs(Build.VERSION.RELEASE).setDevUa(model)
                .setDevHw(URLEncoder.encode(Build.HARDWARE == null ? "" : Build.HARDWARE))
                .setScrnDpi("400").setScrnRes("").setScrnSts("0").setType("CNT").setApilevel(String.valueOf(Build.VERSION.SDK_INT)).build();
        // The requester and reporter each get their own endpoint. The last three install arguments
        // are passed as null.
        HotFix.install(appLike, new PatchRequester("https://api.patch-service.example/fusion/3.0/hotfix/common", patchParams), new PatchDownloader(appLike.getApplication())
                , new PatchReporter2("https://stats.patch-service.example/v5/mbd/qos_hotfix?", reportParams), new TinkerPatchApplication(appLike.getApplication()), null, null, null);
        installed = true;
    }
}
