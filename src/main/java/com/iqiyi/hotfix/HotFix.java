package com.iqiyi.hotfix;

import com.iqiyi.hotfix.patchdownloader.BasePatchDownloader;
import com.iqiyi.hotfix.patchreporter.BaseReporter;
import com.iqiyi.hotfix.patchrequester.BasePatchRequester;
import com.iqiyi.hotfix.tinker.TinkerLoadReporter;
import com.iqiyi.hotfix.tinker.TinkerPatchReporter;
import com.iqiyi.hotfix.tinker.TinkerResultServiceEx;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The Hot Fix Facade Class. To use the patch components, you need to call the {@link #getInstance()} method
 * to get their instances.
 */
public class HotFix {
    /**
     * Holds the single facade. compareAndSet makes install first-caller-wins.
     */
    private static final AtomicReference<HotFix> INSTANCE = new AtomicReference<>();
    private final PatchManager impl;

    /**
     * You need to call this method to add all patch components before you use.
     * @param applicationLike     Used to install Tinker
     * @param requester           Used to request patch information such as version
     * @param downloader          Used to download patch file
     * @param baseReporter        Used to report patch result
     * @param loadReporter        Used to report patch load result. A default one is used if null
     * @param patchReporter       Used to report patch install result. A default one is used if null
     * @param patchListener       Used to do some check before install patch. A default one is used if null
     * @param PatchResultListener The patch result service. {@link TinkerResultServiceEx} is used if null
     */
    public static void install(ApplicationLike applicationLike,
                               BasePatchRequester requester,
                               BasePatchDownloader downloader,
                               BaseReporter baseReporter,
                               LoadReporter loadReporter,
                               PatchReporter patchReporter,
                               PatchListener patchListener,
                               Class<? extends AbstractResultService> PatchResultListener) {
        // The arguments are always used to build a PatchManagerImpl, which opens the store and may
        // wipe it, even when the swap fails. Only the first successful call keeps its components
        // and installs Tinker; later calls have no other effect.
        if (INSTANCE.compareAndSet(null, new HotFix(new PatchManagerImpl(applicationLike, requester, downloader, baseReporter)))) {
            INSTANCE.get().installTinker(applicationLike, loadReporter, patchReporter, patchListener, PatchResultListener);
        }
    }

    /**
     * @return the instance of the Hot Fix components. It will never be null.
     */
    public static HotFix getInstance() {
        // Throws until install has succeeded once, so check isInstalled first if install order is
        // uncertain.
        if (INSTANCE.get() == null) {
            throw new RuntimeException("Have you invoke HotFix#install(...) method?");
        }
        return INSTANCE.get();
    }

    public static boolean isInstalled() {
        return INSTANCE.get() != null;
    }

    /**
     * Request {@code patchId} and check whether there is update available.
     * @param patchId   It used to deduplicate patches because requestPatch may be called many times and we only need to check the newest resource.
     * @param args      Passed to the patch downloader
     */
    public void requestPatch(String patchId, Object... args) {
        impl.requestPatch(patchId, args);
    }

    /**
     * @return the current version of patch loaded by {@link #loadVersion()}. "unknown" if there is no patch.
     */
    public String getCurrentVersion() {
        // Returns null until loadVersion has run at least once.
        return impl.getCurrentVersion();
    }

    /**
     * Report patch result.
     * @param patchId   the patch id used in {@link #requestPatch(String, Object...)}
     * @param errorCode patch error code
     * @param filePath  the failed file path, if any
     * @param fileSize  the size of failed file, if any
     */
    public void reportPatchResult(String patchId, int errorCode, String filePath, long fileSize) {
        impl.reportResult(patchId, errorCode, filePath, fileSize);
    }

    /**
     * Copies the stored patch version into memory. A version saved later by a download is not seen
     * until this is called again.
     */
    public final void loadVersion() {
        impl.loadVersion();
    }

    private HotFix(PatchManager impl) {
        this.impl = impl;
    }

    /**
     * Any null reporter or listener is replaced with a default built on the application context,
     * so callers may pass null for all of them.
     */
    private void installTinker(ApplicationLike applicationLike,
                               LoadReporter loadReporter,
                               PatchReporter patchReporter,
                               PatchListener patchListener,
                               Class<? extends AbstractResultService> PatchResultListener) {
        // Turns on Tinker's retry of upgrade patches before Tinker is installed.
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(true);
        if (loadReporter == null) {
            loadReporter = new TinkerLoadReporter(applicationLike.getApplication());
        }
        if (patchReporter == null) {
            patchReporter = new TinkerPatchReporter(applicationLike.getApplication());
        }
        if (patchListener == null) {
            patchListener = new DefaultPatchListener(applicationLike.getApplication());
        }
        UpgradePatch upgradePatch = new UpgradePatch();
        TinkerInstaller.install(applicationLike, loadReporter, patchReporter, patchListener,
                PatchResultListener != null ? PatchResultListener : TinkerResultServiceEx.class, upgradePatch);
    }
}
