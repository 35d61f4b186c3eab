package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;

import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * A request to the fingerprint module (module id 46137344): the action, the context to use (the
 * application context when null) and the callback that gets an asynchronous dfp.
 */
public class FingerPrintExBean extends ModuleBean {
    public Context context;
    public Callback<String> callback;

    /** An action without module bits is put in the fingerprint module. */
    public FingerPrintExBean(int action) {
        this.action = (action & 0xffc00000) != 0 ? action : action | 46137344;
    }
}
