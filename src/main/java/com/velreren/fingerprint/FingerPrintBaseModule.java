/*
 * Base for the fingerprint module bridge. A ModuleBean is accepted only when its module id equals
 * one fixed value, and it is then routed by action code either to the abstract getters or to
 * fetchInfo, which subclasses supply. Reads come in through getDataFromModule and one-way requests
 * through sendDataToModule. Both release the bean in a finally block once handling ends, so a
 * caller must not use the bean afterwards.
 */
package com.velreren.fingerprint;

import org.velreren.video.module.api.ModuleBridge;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.utils.LogUtils;

public abstract class FingerPrintBaseModule extends BaseCommunication<ModuleBean> implements ModuleBridge {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModuleName() {
        return "fingerprint";
    }

    /**
     * check is current module.
     */
    protected boolean isValidModule(ModuleBean bean) {
        // A null bean counts as not belonging to this module.
        if (bean != null) {
            return bean.getModule() == 46137344;
        }
        return false;
    }

    /**
     * handle the request from other module.
     */
    @Override
    public <V> V getDataFromModule(final ModuleBean bean) {
        // The result is cast unchecked to the caller's V, and an invalid bean or an unknown action
        // gives null. Errors are logged and are rethrown only when LogUtils reports debug mode.
        try {
            if (isValidModule(bean)) {
                return (V) getDataByAction(bean);
            }
        } catch (Exception e) {
            LogUtils.e("fingerprintModule", "getDataFromModule# error=", e);
            if (LogUtils.isDebug()) {
                throw e;
            }
        } finally {
            // This runs on every path: valid, invalid, returning and rethrowing.
            ModuleBean.release(bean);
        }
        return null;
    }

    private Object getDataByAction(final ModuleBean bean) {
        // Only 101, 102, 103 and 105 map to getters here; 104 is served by doAction instead,
        // because it needs a callback.
        switch (bean.getAction()) {
            case 101: {
                LogUtils.d("fingerprintModule", "getData# action=", bean.getAction());
                return getName();
            }
            case 102: {
                LogUtils.d("fingerprintModule", "getData# action=", bean.getAction());
                return getVersion();
            }
            case 103: {
                LogUtils.d("fingerprintModule", "getData# action=", bean.getAction());
                return getStatus();
            }
            case 105: {
                LogUtils.d("fingerprintModule", "getData# action=", bean.getAction());
                return getAllInfo();
            }
            default:
                break;
        }
        return null;
    }

    /**
     * handle the request from other module without result.
     */
    @Override
    public <V> void sendDataToModule(final ModuleBean bean, final Callback<V> callback) {
        try {
            if (isValidModule(bean)) {
                doAction(bean, callback);
            }
        } catch (Exception e) {
            LogUtils.e("fingerprintModule", "sendDataToModule# error=", e);
            if (LogUtils.isDebug()) {
                throw e;
            }
        } finally {
            ModuleBean.release(bean);
        }
    }

    /**
     * Action 104 is the only one acted on, and the raw Callback cast lets the generic callback
     * reach fetchInfo's Callback<String>.
     */
    private <V> void doAction(final ModuleBean bean, final Callback<V> callback) {
        if (bean.getAction() == 104) {
            LogUtils.d("fingerprintModule", "doAction# action=", bean.getAction());
            fetchInfo((Callback) callback);
        }
    }
}
