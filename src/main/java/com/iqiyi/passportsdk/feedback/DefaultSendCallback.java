package com.iqiyi.passportsdk.feedback;

import android.content.Context;
import android.widget.Toast;

import com.iqiyi.passportsdk.util.LogBuffer;

/**
 * Takes the text of the login-problem feedback dialog (FeedbackDialog). The passport has no
 * feedback endpoint of its own: the text goes into the passport log (LogBuffer), which the app's
 * feedback upload carries, and the user is thanked.
 */
public class DefaultSendCallback {
    private static final DefaultSendCallback INSTANCE = new DefaultSendCallback();

    public static DefaultSendCallback getInstance() {
        return INSTANCE;
    }

    public void send(Context context, String feedback) {
        LogBuffer.log("PassportFeedback", feedback);
        if (context != null) {
            Toast.makeText(context, com.iqiyi.cola.R.string.psdk_feedback_sent, Toast.LENGTH_SHORT).show();
        }
    }
}
