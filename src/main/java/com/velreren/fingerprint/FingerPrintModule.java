/*
 * Singleton fingerprint module that adds handling for FingerPrintExBean requests, which carry
 * their own Context and callback, on top of the default module. Beans of any other type fall
 * through to the base-class routing. Ex-bean data requests and every one-way request overwrite
 * AppContextHolder.appContext with QyContext's application Context.
 */
package com.velreren.fingerprint;

import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

import com.velreren.device.fingerprint.core.FingerPrintCallback;
import com.velreren.device.fingerprint.util.FingerPrintCache;
import com.velreren.device.fingerprint.util.FingerPrintHasher;
import com.velreren.logger.Logger;

public class FingerPrintModule extends DefaultFingerPrintModule {
    private static final String TAG = "c";

    private FingerPrintModule() {
    }

    private static class InstanceHolder {
        static FingerPrintModule instance = new FingerPrintModule();
    }

    public static FingerPrintModule getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public <V> V getDataFromModule(ModuleBean moduleBean) {
        // Ex beans are answered here and never reach the base getDataFromModule, so its logging,
        // debug rethrow and bean release do not apply to them.
        if (moduleBean instanceof FingerPrintExBean) {
            FingerPrintExBean bean = (FingerPrintExBean) moduleBean;
            if (checkActionModule(bean)) {
                // A missing Context is filled from QyContext, so the manager calls below always
                // receive one.
                if (bean.context == null)
                    bean.context = QyContext.getAppContext();
                return (V) dispatchAction(bean);
            } else {
                return null;
            }
        }
        return super.getDataFromModule(moduleBean);
    }

    private Object dispatchAction(final FingerPrintExBean bean) {
        // The assignment is unconditional, unlike FingerPrintManager, which sets the holder only
        // while it is null.
        AppContextHolder.appContext = QyContext.getAppContext();
        switch (bean.getAction()) {
            case 101:
                return getName();
            case 102:
                return getVersion();
            case 103:
                return getStatus();
            case 104:
                // When a local value exists, bean.callback has already received it before this
                // returns. Otherwise the call returns "" and the background request reports
                // through bean.callback later. Whatever is returned here, including that "", is
                // what saveDfp stores.
                String dfp = FingerPrintManager.getInstance().getFingerPrint(bean.context, new FingerPrintCallback<String>() {
                    @Override
                    public void onSuccess(String fingerPrint) {
                        if (bean.callback != null)
                            bean.callback.onSuccess(fingerPrint);
                    }
                    @Override
                    public void onFail(String msg) {
                        if (bean.callback != null)
                            bean.callback.onFail(msg);
                    }
                });
                FingerPrintCache.saveDfp(bean.context, dfp);
                return dfp;
            case 105:
                return FingerPrintManager.getInstance().getDeviceInfoJson(bean.context);
        }
        // Action codes outside 101 to 105 give null.
        return null;
    }

    @Override
    public void sendDataToModule(ModuleBean moduleBean) {
        AppContextHolder.appContext = QyContext.getAppContext();
        if (moduleBean instanceof FingerPrintExBean) {
            FingerPrintExBean bean = (FingerPrintExBean) moduleBean;
            if (isValidModule(moduleBean)) {
                if (bean.context == null)
                    bean.context = QyContext.getAppContext();
                handleSendAction(bean, null);
            }
        } else {
            super.sendDataToModule(moduleBean);
        }
    }

    private <V> void handleSendAction(final FingerPrintExBean bean, final Callback<V> callback) {
        if (bean.getAction() == 106) {
            FingerPrintHasher.clearCache(bean.context);
        }
    }

    /**
     * Applies the same module-id test as isValidModule, and also logs the id it sees.
     */
    private boolean checkActionModule(FingerPrintExBean exBean) {
        if (exBean != null) {
            int moduleId = exBean.getModule();
            Logger.log(TAG, "checkActionModule module id : ", moduleId);
            return moduleId == 46137344;
        }
        return false;
    }

    @Override
    public String getModuleName() {
        return "fingerprint";
    }
}
