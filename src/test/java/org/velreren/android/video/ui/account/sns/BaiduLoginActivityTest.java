package org.velreren.android.video.ui.account.sns;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passport.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Baidu sign-in page: the page loads the Baidu login in its SapiWebView, the Baidu SDK stand-in
 * refuses it (the service is not available here), and the page shows the login failure and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaiduLoginActivityTest {

    @Test
    public void refusedBaiduSignInShowsTheFailureAndClosesThePage() {
        BaiduLoginActivity activity = Robolectric.buildActivity(BaiduLoginActivity.class).setup().get();
        // The refusal reaches the authorization listener through the web view's queue.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        TextView message = (TextView) toast.getView().findViewById(PassportResources.Id.message);
        assertEquals(activity.getString(R.string.psdk_login_failure), message.getText().toString());
    }
}
