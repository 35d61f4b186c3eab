/*
 * Asks at runtime for the permissions passed in the "permissions" extra and, once the user
 * answers, starts MI push registration if the stored push types include MI push. onCreate requests
 * the whole array with request code 1 as soon as any entry is not yet granted.
 * onRequestPermissionsResult handles only code 1 and finishes the activity on every branch of that
 * code.
 */
package com.iqiyi.mipush;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.push.prefs.PushPrefUtils;
import com.iqiyi.pushservice.PushType;

import java.util.List;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission requests exist only from API 23 (M); on older devices nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // The whole array is passed, not just the missing entry: with extras [A, B]
                    // where only B is missing, both A and B are requested. Request code 1 must
                    // match the check in onRequestPermissionsResult.
                    requestPermissions(permissions, 1);
                    return;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults == null) {
                finish();
                return;
            }
            // granted turns true if any single result is granted, so results [DENIED, GRANTED]
            // count as granted.
            boolean granted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (granted) {
                Log.w("PermissionActivity", "Permissions granted:" + granted);
                // startWork runs once for each stored entry whose value equals MI_PUSH, so
                // registration depends on PushPrefUtils holding that type.
                List<PushType> types = PushPrefUtils.getPushType(this);
                if (types == null || types.isEmpty()) {
                    finish();
                    return;
                }
                for (PushType type : types) {
                    if (type.getValue() == PushType.MI_PUSH.getValue()) {
                        MiPushServiceManager.startWork(this);
                    }
                }
            }
            finish();
        }
    }
}
