/*
 * Holds the process-wide SDK setup: application context, connection config and a shared cached
 * thread pool. init stores the config tag as the process name and stops unless the current process
 * matches it. Otherwise it configures environment and logging synchronously, then runs module
 * setup and starts IMService on the work pool. initModules runs the logging helper, then
 * infrastructure (saved config, connection state, pingback store, connector), then account and
 * user id, files and login. fillStoreConfig can rebuild the config from the JSON that
 * initInfrastructure saves.
 */
package com.iqiyi.hcim.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.hcim.connection.PingbackStore;
import com.iqiyi.hcim.connection.QuillHelper;
import com.iqiyi.hcim.connection.SdkFiles;
import com.iqiyi.hcim.connector.ImConnector;
import com.iqiyi.hcim.entity.GlobalDefaults;
import com.iqiyi.hcim.api.EnvironmentHelper;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.service.state.ConnState;
import com.iqiyi.hcim.utils.ContextUtils;
import com.iqiyi.hcim.utils.IdUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public enum ImSdk {
    INSTANCE;

    /**
     * Stays null until init passes the process check, so getAppContext returns null before that.
     */
    private Context appContext;
    private String processName;
    /**
     * Starts as a default ConnectConfig so that getConfig and isConfigured never see null before
     * init.
     */
    private ConnectConfig config;

    private ExecutorService workExecutor;

    ImSdk() {
        this.config = new ConnectConfig();
        this.workExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // The empty prefix names threads "1", "2", "3" and so on, counting from 1.
                String name = "" + threadCounter.getAndIncrement();
                Logger.debug("HCSDK newThread: " + name);
                return new Thread(r, name);
            }
        });
    }

    public static ImSdk getInstance() {
        return INSTANCE;
    }

    public static void init(final Context context, ConnectConfig config) {
        Logger.infoParts("", "", "");

        // Set before the process check so that getProcessName uses the tag; an empty tag falls
        // back to the package name.
        ImSdk.INSTANCE.processName = config.getTag();
        if (INSTANCE.isInvalidProcess(context)) return;

        EnvironmentHelper.init(context);
        Logger.configure(config.isDebuggerEnable(), NetworkUtils.getCurrentProcessName(context));

        // Assigned only after the process check, so a rejected process keeps the default config
        // and a null context.
        INSTANCE.config = config;
        INSTANCE.appContext = context;

        // Setup runs off the caller's thread; any Throwable is logged, and if initModules fails,
        // the service is not started.
        INSTANCE.workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.infoParts("HCSDK init, config: ", ImSdk.INSTANCE.config.toString());
                    ImSdk.INSTANCE.initModules(context, ImSdk.INSTANCE.config);
                    ImSdk.INSTANCE.startIMService(context);
                } catch (Throwable e) {
                    Logger.error("", e);
                }
            }
        });
    }

    private void initModules(Context context, ConnectConfig config) {
        QuillHelper.init(context);
        initInfrastructure(context, config);

        // Read after initInfrastructure, and the user id is derived from this stored account.
        GlobalDefaults.account = ContextUtils.getAccount(context);
        GlobalDefaults.userId = IdUtil.derive(GlobalDefaults.account);

        SdkFiles.init(context, config.getDirectory());
        LoginManager.init(context, config.getResource());
    }

    private void initInfrastructure(Context context, ConnectConfig config) {
        ContextUtils.saveConfig(context, config.toString());
        ConnState.init(context);
        PingbackStore.INSTANCE.init(context);
        ImConnector.INSTANCE.init(context, config.getServiceName(), config.isDebuggerEnable());
    }

    private void startIMService(Context context) {
        try {
            context.startService(new Intent(context, IMService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isInvalidProcess(Context context) {
        String name = INSTANCE.getProcessName(context);
        Logger.infoParts("HCSDK isInvalidProcess, name: " + name);
        return !NetworkUtils.isCurrentProcess(context, name);
    }

    public String getProcessName(Context context) {
        // The package-name fallback is computed once and cached in processName.
        if (TextUtils.isEmpty(processName)) {
            processName = context.getApplicationContext().getPackageName();
        }
        return processName;
    }

    public Context getAppContext() {
        return appContext;
    }

    public ConnectConfig getConfig() {
        return config;
    }

    public ExecutorService getExecutor() {
        return workExecutor;
    }

    public boolean isConfigured() {
        // The SDK counts as configured when the service name is not empty.
        return !TextUtils.isEmpty(config.getServiceName());
    }

    public boolean fillStoreConfig(Context context) {
        try {
            Logger.debug("HCSDK try to fillStoreConfig");
            String json = ContextUtils.readConfig(context);
            // Returns false without touching the config when nothing was stored.
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            // Replaces the config even when its service name is empty, which then returns false; a
            // JSON error leaves the config unchanged and returns false.
            config = ConnectConfig.fromJson(new JSONObject(json));
            Logger.debug("HCSDK fillStoreConfig with sp.");
            return !TextUtils.isEmpty(config.getServiceName());
        } catch (Exception e) {
            Logger.warn("HCSDK fillStoreConfig, error: " + e.getMessage());
        }
        return false;
    }
}
