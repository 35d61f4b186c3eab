/*
 * Shows a web page inside a JavaScript-bridge web view and can hand a token back to the caller.
 * The static starters build the intent extras. onCreate reads them, picks a full or shortened
 * layout, wires the title bar and bridge callbacks, and loads the URL after
 * CommonParams.buildTauthUrl rewrites it. When the bridge reports a result, the activity finishes
 * and returns the token only on success. The type-2 layout also registers the activity with the
 * SDK activity registry, and onDestroy unregisters it under the same condition.
 */
package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.psdk.webview.PassportResources;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.network.CommonParams;
import com.iqiyi.passportsdk.thirdparty.JSSDKWebView;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;

import psdk.view.PTB;

public class PWebViewActivity extends BaseAccountActivity {

    private static final String H5URL = "H5URL";
    private static final String H5TITLE = "H5TITLE";
    private static final String H5TYPE = "H5TYPE";

    /**
     * Layout mode from the intent. A value of 2 picks the lite layout and registry handling; any
     * other value picks the full layout.
     */
    private int h5Type;
    private String h5Title;
    private TextView titleView;
    private TextView backView;
    private JSSDKWebView webView;
    private PTB titleLayout;
    private String h5Url;

    public static void start(Context context, String url) {
        launch(context, url, 0, null);
    }

    public static void startWithTitle(Context context, String url, String title) {
        launch(context, url, 0, title);
    }

    /**
     * Both public starters pass type 0. A context that is not an Activity has no task of its own,
     * so FLAG_ACTIVITY_NEW_TASK is needed to start the activity from it.
     */
    private static void launch(Context context, String url, int h5Type, String h5Title) {
        Intent intent = new Intent(context, PWebViewActivity.class);
        intent.putExtra(H5TYPE, h5Type);
        intent.putExtra(H5URL, url);
        intent.putExtra(H5TITLE, h5Title);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        h5Type = PBUtils.getIntExtra(getIntent(), H5TYPE, 0);
        h5Url = PBUtils.getStringExtra(getIntent(), H5URL);
        h5Title = PBUtils.getStringExtra(getIntent(), H5TITLE);

        if (h5Type == 2) {
            registerActivity(this);
            setContentView(PassportResources.Layout2.psdk_pwebview_lite);

            RelativeLayout rl_wv = findViewById(PassportResources.Id.rl_wv);
            ViewGroup.LayoutParams layoutParams = rl_wv.getLayoutParams();
            // The division is done on integers before the float. For example, a width of 1080
            // gives 1080*9/16 = 607, so on a screen 1920 pixels high the web area gets 1920 - 607
            // = 1313 pixels, the height left after a 16:9 band of the full width.
            float height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels - height);
            rl_wv.setLayoutParams(layoutParams);
        } else {
            setContentView(PassportResources.Layout2.psdk_pwebview);
        }


        webView = findViewById(PassportResources.Id.jssdkWebview);
        titleLayout = findViewById(PassportResources.Id.phoneTitleLayout);
        titleView = titleLayout.getCenterTv();
        backView = titleLayout.getLeftBackImgView();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The intent title is shown first; onTitleChanged later overwrites it with whatever title
        // the page reports.
        if (!TextUtils.isEmpty(h5Title)) {
            titleView.setText(h5Title);
        }
        webView.uiCallback = new JSSDKWebView.UiCallback() {
            @Override
            public void onTitleChanged(String title) {
                titleView.setText(title);
            }

            @Override
            public void onResult(JSONObject result) {
                // Only a result whose result field is RESULT_OK sets a result. Any other result,
                // or a null one, still finishes and leaves the default canceled result. The
                // launching intent's inspect_request_type, default 0, is sent back with the token.
                if (result != null
                        && "RESULT_OK".equals(result.optString("result"))) {

                    String token = result.optString("token");
                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    intent.putExtra("inspect_request_type", PBUtils.getIntExtra(getIntent(), "inspect_request_type", 0));
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        };
        h5Url = CommonParams.buildTauthUrl(h5Url);
        webView.loadUrl(h5Url);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only in the mode that registered in onCreate, so the two calls stay paired.
        if (h5Type == 2) {
            unregisterActivity(this);
        }
        super.onDestroy();
    }

    private void registerActivity(PWebViewActivity activity) {
        PassportClient.getSdkSettings().getActivityRegistry().register(activity);
    }

    private void unregisterActivity(PWebViewActivity activity) {
        PassportClient.getSdkSettings().getActivityRegistry().unregister(activity);
    }

}
