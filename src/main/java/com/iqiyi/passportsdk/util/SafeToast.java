/*
 * On API 25 only, uses reflection to replace the Toast's internal TN handler with a wrapper that
 * catches BadTokenException while messages are handled. On any other version the toast is left
 * unchanged. The reflected Field objects are cached in static fields, so the lookup happens once
 * and is reused by later instances.
 */
package com.iqiyi.passportsdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

class SafeToast extends Toast {
    private static Field mHandlerField;

    private static Field mTNField;

    public SafeToast(Context context) {
        super(context);
        hookHandler();
    }

    private void hookHandler() {
        // Every version other than N_MR1 keeps the stock handler.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }

        try {
            if (mTNField == null) {
                // Reads hidden framework fields. Any reflection failure is caught and printed
                // below, leaving this toast with its stock handler.
                mTNField = Toast.class.getDeclaredField("mTN");
                mTNField.setAccessible(true);
            }
            Object tn = mTNField.get(this);
            if (tn != null) {
                if (mHandlerField == null) {
                    mHandlerField = tn.getClass().getDeclaredField("mHandler");
                    mHandlerField.setAccessible(true);
                }
            }

            if (mHandlerField != null) {
                // The wrapper is built with Handler's no-argument constructor, which binds it to
                // the constructing thread's Looper.
                Handler tnHandler = (Handler) mHandlerField.get(tn);
                mHandlerField.set(tn, new SafeHandler(tnHandler));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SafeHandler extends Handler {

        private final Handler target;

        SafeHandler(Handler handler) {
            target = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Delegates to the original handler. Only BadTokenException is caught, and any
                // other exception still propagates.
                target.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }
}
