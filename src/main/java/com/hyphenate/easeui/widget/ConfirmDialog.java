package com.hyphenate.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks the user to confirm an action (title and message from resources); the listener gets the
 * answer and the bundle it was given. Without showCancel only the OK button shows.
 */
public class ConfirmDialog extends AlertDialog {

    public interface OnResultListener {
        void onResult(boolean isOk, Bundle bundle);
    }

    public ConfirmDialog(Context context, int titleRes, int messageRes, final Bundle bundle,
                         final OnResultListener listener, boolean showCancel) {
        super(context);
        setTitle(titleRes);
        setMessage(context.getString(messageRes));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onResult(true, bundle);
                }
            }
        });
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onResult(false, bundle);
                    }
                }
            });
        }
    }
}
