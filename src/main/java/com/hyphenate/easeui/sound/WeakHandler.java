package com.hyphenate.easeui.sound;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target weakly, so queued messages do not keep a released
 * adapter alive; messages arriving after the target is gone are dropped.
 */
public class WeakHandler<T extends MessageCallback> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = target.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
