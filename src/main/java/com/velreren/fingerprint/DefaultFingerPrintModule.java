/*
 * Implements the fingerprint module's getters by delegating each one to the FingerPrintManager
 * singleton, using the application Context from QyContext. fetchInfo forwards the callback-based
 * lookup, passes the result to the caller's callback and then writes it to FingerPrintCache.
 */
package com.velreren.fingerprint;

import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;

import com.velreren.device.fingerprint.core.FingerPrintCallback;
import com.velreren.device.fingerprint.util.FingerPrintCache;

public class DefaultFingerPrintModule extends FingerPrintBaseModule {

    @Override
    public String getName() {
        // Full lookup order: in-memory cache, then stored value, then file copy.
        return FingerPrintManager.getInstance().getFingerPrint(QyContext.getAppContext());
    }

    @Override
    public String getVersion() {
        // Checks the cache and the stored value only, with no file fallback, so a value kept only
        // in the file copy comes back as "".
        return FingerPrintManager.getInstance().getFingerPrintFromStorage(QyContext.getAppContext());
    }

    @Override
    public String getStatus() {
        return FingerPrintManager.getInstance().getDeviceInfo(QyContext.getAppContext());
    }

    @Override
    public JSONObject getAllInfo() {
        return FingerPrintManager.getInstance().getDeviceInfoJson(QyContext.getAppContext());
    }

    @Override
    public void fetchInfo(final Callback<String> callback) {
        FingerPrintManager.getInstance().getFingerPrint(QyContext.getAppContext(), new FingerPrintCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                // The caller is notified before the cache write, and the value is still cached
                // when no callback was given.
                if (callback != null)
                    callback.onSuccess(data);
                FingerPrintCache.saveDfp(QyContext.getAppContext(), data);
            }

            @Override
            public void onFail(final String msg) {
                if (callback != null)
                    callback.onFail(msg);
            }
        });
    }

}
