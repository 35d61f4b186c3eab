/*
 * Receives push-notification launches, reads the string extra stored under PUSH_MSG_EXTRA and
 * hands it to PushForwarder, then closes itself at once. The same handling runs from onCreate and
 * from onNewIntent, so a repeated notification reaching an existing instance is forwarded as well.
 * The other lifecycle overrides only log.
 */
package org.velreren.android.commonphonepad.pushmessage.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.push.log.PushLog;
import com.iqiyi.pushmessage.dispatch.PushForwarder;

import java.net.URISyntaxException;

public class OppoPushTransferActivity extends Activity {

    private static final String TAG = "OppoPushTransferActivity";
    private static final String INTENT_PUSH_MSG_EXTRA = "PUSH_MSG_EXTRA";

    private static void forwardPushExtra(Context context, String pushExtra) {
        PushLog.debugFormat(TAG, "收到通知附加消息： ", pushExtra);

        PushForwarder.forward(context, pushExtra);
    }


    private void handlePushJump() {
        try {
            // The parsed intent is only logged, but this call sits inside the try, so if parsing
            // throws, the extra below is never read or forwarded.
            Intent intent = Intent.parseUri(getIntent().toString(), Intent.URI_INTENT_SCHEME);
            PushLog.debugFormat(TAG, "handleOppoPushJump intent = ", intent);

            // 提取推送透传消息
            String pushExtra = getIntent().getStringExtra(INTENT_PUSH_MSG_EXTRA);
            PushLog.debugFormat(TAG, "handleOppoPushJump extra = ", pushExtra);

            // A missing or empty extra is dropped without calling the forwarder.
            if (!TextUtils.isEmpty(pushExtra)) {
                forwardPushExtra(this, pushExtra);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushLog.debugTagged(TAG, "onCreate");
        handlePushJump();
        // Finishes right after forwarding, so the activity never stays as a visible screen of its
        // own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handlePushJump, which reads getIntent(), sees this
        // new intent rather than the one that first created the activity.
        setIntent(intent);
        PushLog.debugTagged(TAG, "onNewIntent");

        handlePushJump();
        finish();
    }

    @Override
    protected void onResume() {
        PushLog.debugTagged(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        PushLog.debugTagged(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        PushLog.debugTagged(TAG, "onDestroy");
        super.onDestroy();
    }
}
