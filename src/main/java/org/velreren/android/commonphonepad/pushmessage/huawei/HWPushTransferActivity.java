/*
 * Runs when a push launch opens this activity. It reads the "PUSH_MSG_EXTRA" string from its
 * intent, takes one content value out of that JSON array, passes it to
 * HwPushMessageReceiver.broadcastNotificationClick, and then closes the activity. onCreate and
 * onNewIntent both run the same handling and then finish. The other lifecycle overrides only log.
 */
package org.velreren.android.commonphonepad.pushmessage.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.hwpush.receiver.HwPushMessageReceiver;
import com.iqiyi.push.log.PushLog;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public class HWPushTransferActivity extends Activity {
	private static final String TAG = "HWPushTransferActivity";

	private void handlePushJump() {
		try {
			// Parsing the intent is only for this log line. If it throws, the extra is never read
			// and nothing is broadcast.
			PushLog.debugFormat(TAG, "handleHuaweiPushJump intent = ", Intent.parseUri(getIntent().toString(), Intent.URI_INTENT_SCHEME));
			String pushMessage = getIntent().getStringExtra("PUSH_MSG_EXTRA"); //消息内容
			PushLog.debugFormat(TAG, "handleHuaweiPushJump extra = ", pushMessage);
			// A missing extra skips the broadcast entirely.
			if (pushMessage != null) {//simulate click notification
				HwPushMessageReceiver.broadcastNotificationClick(this, extractContent(pushMessage));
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
		// Closing right after handling means the activity is never left on screen.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// handlePushJump reads getIntent(), so the new intent has to be stored first. Otherwise it
		// would handle the intent that created the activity.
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
    
    // Returns the "content" of the last entry in the JSON array, or "" if it has none
    private static String extractContent(String pushMessage) {
        // Each element overwrites the result, so only the last one counts. For
        // [{"content":"a"},{"content":"b"}] the result is "b", and for [{"content":"a"},{}] it is
        // "". If an element is not an object, the exception is caught and whatever was set before
        // it is returned.
        String testContent = "";
        try {
            JSONArray jsonArray = new JSONArray(pushMessage);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.getJSONObject(i).isNull("content")) {
                    testContent = jsonArray.getJSONObject(i).optString("content");
                } else {
                    testContent = "";
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return testContent;
    }
}
