package org.velreren.video.module.icommunication;

import android.app.Application;
import android.content.Context;

import com.iqiyi.passportsdk.model.PassportExBean;

import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The in-process module registry: modules registered by name ("passport", "fingerprint", ...)
 * and the event path (EventBus) that modules use to tell business code about login changes.
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();

    private final ConcurrentHashMap<String, ICommunication> modules = new ConcurrentHashMap<>();
    private volatile boolean useEventMetroForBiz;
    private volatile Context appContext;
    private volatile String processName = "";
    private volatile boolean mainProcess;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the process facts the modules are set up for. */
    public void init(Application application, String processName, boolean isMainProcess, int threadCount, boolean debug) {
        this.appContext = application.getApplicationContext();
        this.processName = processName == null ? "" : processName;
        this.mainProcess = isMainProcess;
    }

    public void registerLifecycle(Application application) {
        this.appContext = application.getApplicationContext();
    }

    public void setUseEventMetroForBiz(boolean use) {
        useEventMetroForBiz = use;
    }

    public boolean isUseEventMetroForBiz() {
        return useEventMetroForBiz;
    }

    /** Posts the event to the business subscribers. */
    public void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void registerModule(String name, ICommunication module) {
        if (name != null && module != null) {
            modules.put(name, module);
        }
    }

    /** The module registered under name, or null when none is. */
    public ICommunication getModule(String name, boolean allowMissing) {
        return name == null ? null : modules.get(name);
    }

    @SuppressWarnings("unchecked")
    public ICommunication<PassportExBean> getPassportModule() {
        return (ICommunication<PassportExBean>) modules.get("passport");
    }
}
