/*
 * Takes the data URL of the intent that launched it, rewrites one legacy scheme and host form,
 * hands the URL to the shared ActivityRouter, then finishes so it is never left on screen.
 */
package org.velreren.video.router.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.velreren.video.router.router.ActivityRouter;
import org.velreren.video.router.utils.LogUtils2;

/**
 * Routes the incoming intent data URL through {@link ActivityRouter} and closes itself.
 */
public class CenterRouterActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            String url = getIntent().getDataString();

            // qycenter://qiyi.video.center/... is rewritten to an iqiyi:// URL
            if ("qycenter".equals(uri.getScheme()) && "qiyi.video.center".equals(uri.getHost())) {
                // replaceFirst swaps only the leading scheme, and replace then drops every
                // "qiyi.video.center/" segment, so the path follows straight after "//".
                url = url.replaceFirst("qycenter", "iqiyi").replace("qiyi.video.center/", "");
            }

            ActivityRouter.getInstance().start(this, url);
        }
        // Runs whether or not a URI was present, so an intent without data still closes the
        // activity.
        finish();

        LogUtils2.log("CenterRouterActivity onCreate....");
    }
}
