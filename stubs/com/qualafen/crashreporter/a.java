// Stand-in for the in-house crash reporter's entry point (obfuscated name `a`, the CrashReporter singleton; the SDK is
// not served). a() = getInstance, a(Context, b) = init. It records uncaught Java exceptions with the lifecycle trail
// of ApmLifecycleObserver into <filesDir>/crashreporter and hands each report to the params' callback.
package com.qualafen.crashreporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.arch.lifecycle.LifecycleOwner;
import android.util.Log;

import com.qualafen.crashreporter.core.ApmLifecycleObserver;
import com.qualafen.crashreporter.util.Logger;
import com.qualafen.crashreporter.utils.DeviceUtils;
import com.qualafen.crashreporter.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class a {
    /** Callback code of a Java crash. */
    public static final int CRASH_TYPE_JAVA = 1;

    private static final String TAG = "CrashReporter";
    private static final a INSTANCE = new a();

    private Context context;
    private b params;
    private final ApmLifecycleObserver lifecycleObserver = new ApmLifecycleObserver();
    private volatile boolean initialized;

    /** getInstance */
    public static a a() {
        return INSTANCE;
    }

    /**
     * init: remembers the params, follows every activity's (and its fragments') lifecycle, and installs the Java
     * crash handler in front of the one already set. Later calls are ignored.
     */
    public synchronized void a(Context context, b params) {
        if (initialized || context == null || params == null) {
            return;
        }
        initialized = true;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.params = params;
        Logger.setDebug(params.isDebug());
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new LifecycleTracker());
        }
        if (params.isJavaCrashEnabled()) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    try {
                        onJavaCrash(thread, ex);
                    } catch (Throwable t) {
                        Log.e(TAG, "failed to record crash", t);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, ex);
                    }
                }
            });
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ApmLifecycleObserver getLifecycleObserver() {
        return lifecycleObserver;
    }

    /** Folder where the crash reports are written, one JSON file each. */
    public File getCrashDir() {
        return context == null ? null : new File(context.getFilesDir(), "crashreporter");
    }

    JSONObject onJavaCrash(Thread thread, Throwable ex) throws JSONException {
        JSONObject report = buildReport(thread, ex);
        File dir = getCrashDir();
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            File file = new File(dir, "crash_" + report.optLong("crashtime") + "_" + Process.myPid() + ".json");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(report.toString().getBytes(Charset.forName("UTF-8")));
            } catch (IOException e) {
                Log.e(TAG, "failed to save crash report", e);
            }
        }
        b.c callback = params.getCallback();
        if (callback != null) {
            callback.a(report, CRASH_TYPE_JAVA, String.valueOf(ex));
        }
        return report;
    }

    private JSONObject buildReport(Thread thread, Throwable ex) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("pf", params.getPf());
        report.put("p", params.getP());
        report.put("p1", params.getP1());
        report.put("u", params.getQyid());
        report.put("mkey", params.getChannel());
        report.put("v", params.getVersion());
        report.put("crashtime", System.currentTimeMillis());
        report.put("pid", Process.myPid());
        report.put("thread", thread == null ? "" : thread.getName());
        report.put("os", DeviceUtils.getOsVersion());
        report.put("brand", DeviceUtils.getBrand());
        report.put("ua", DeviceUtils.getUserAgent());
        report.put("net", NetworkUtils.getNetworkType(context));
        report.put("crashmsg", String.valueOf(ex));
        report.put("stacktrace", Log.getStackTraceString(ex));
        report.put("lifecycle", lifecycleObserver.getRecords().toString());
        return report;
    }

    private class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver(lifecycleObserver);
            }
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(lifecycleObserver, true);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
