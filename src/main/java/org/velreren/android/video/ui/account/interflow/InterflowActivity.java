/*
 * Shows a bottom-anchored login sheet that signs the user in with the session of another app
 * linked through the interflow SDK. On each resume it asks InterflowSdk for that app's user info,
 * and LoginInfoCallback passes the answer to updateLoginInfo, which picks what the login button
 * does. If the other app is logged in, the button fetches a token through bindAndRegisterCallback.
 * Otherwise it starts the other app's login with a fresh loginKey, and the reply arrives in
 * onNewIntent, where the token is resolved with that same key. Both paths end in loginWithToken,
 * and exitFlow hands control back to AccountFlowProxy.
 */
package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.psdk.res.R;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.InterflowLoginApi;
import com.iqiyi.passportsdk.interflow.callback.InterflowCallback;
import com.iqiyi.passportsdk.interflow.callback.InterflowInfoListener;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.util.InterflowTokenHelper;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog2.ThemeHelper;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;

import java.lang.ref.WeakReference;

import psdk.view.PDV;

public class InterflowActivity extends BaseAccountActivity {

    private TextView nameText;
    private PDV logoView;
    private TextView loginButton;
    // key of the login request started in startInterflowLogin, kept across recreation
    private long loginKey;

    /**
     * Copies the caller's extras so that flags such as otherLogin, which exitFlow reads, carry
     * over to this page. A null activity does nothing.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, InterflowActivity.class);
            if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                intent.putExtras(activity.getIntent().getExtras());
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Same as start, but also sets otherLoginFinish to 1, so exitFlow only closes this page and
     * skips the AccountFlowProxy hand-over.
     */
    public static void startFromAccountActivity(BaseAccountActivity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, InterflowActivity.class);
            if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                intent.putExtras(activity.getIntent().getExtras());
            }
            intent.putExtra("otherLoginFinish", 1);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens this page from the given activity only when the silent login succeeds. A failure is
     * only logged.
     */
    public static void silentLogin(final Activity activity) {
        if (activity == null) {
            Logger.log("InterflowActivity", "silentLogin activity null");
            return;
        }
        InterflowSdk.silentLogin(activity, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                launch((String)result);
            }

            private void launch(String uid) {
                InterflowActivity.start(activity);
            }

            @Override
            public void onFailure(Object error) {
                Logger.log("InterflowActivity", String.valueOf(error));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo.getInstance().setPage("InterflowActivity");
        // Restores the key of a login started before recreation, so a reply intent that arrives
        // afterwards can still be resolved in onNewIntent. On a fresh start the key stays 0.
        if (savedInstanceState != null) {
            loginKey = savedInstanceState.getLong("iqiyiLoginKey");
        }
        initViews();
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params = window.getAttributes();
        params.dimAmount = 0.2F;
        window.getDecorView().setPadding(0, 0, 0, 0);
        // All the attribute changes made above take effect through this single setAttributes call.
        window.setAttributes(params);
    }

    private void initViews() {
        // The window is set up after setContentView, so the bottom gravity, full width,
        // transparent background and 0.2 dim apply to the inflated sheet.
        setContentView(R.layout.psdk_interflow);
        setupWindow();
        nameText = (TextView) findViewById(R.id.tv_interflow_name);
        loginButton = (TextView) findViewById(R.id.tv_btn1);
        logoView = (PDV) findViewById(R.id.iv_icon_logo);
        findViewById(R.id.tv_cancel).setOnClickListener(mCancelListener);
        findViewById(R.id.tv_other).setOnClickListener(mOtherListener);
        ThemeHelper.refreshActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the sheet reflects any login that happened while the user
        // was in the other app.
        loadLoginInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A key of 0 or below means startInterflowLogin has not run on this page, so there is
        // nothing to resolve a token with and the intent is ignored.
        if (loginKey <=0) {
            return;
        }
        InterflowObj interflowObj = (InterflowObj) PBUtils.getParcelableExtra(intent, "EXTRA_INTERFLOW_OBJ");
        if (interflowObj != null && !TextUtils.isEmpty(interflowObj.interflowToken)) {
            // The token can only be resolved with the key passed to startIqiyiLogin. The
            // "TOKEN_FAILED" marker ends the flow through exitFlow instead of trying to log in.
            String gentoken = InterflowTokenHelper.resolveToken(interflowObj.interflowToken, loginKey);
            if ("TOKEN_FAILED".equals(gentoken)) {
                Logger.log("InterflowActivity", "InterflowTransferActivity.TOKEN_FAILED");
                exitFlow();
                return;
            }
            // The loading dialog shown here is dismissed by loginWithToken on success, on failure
            // and on a network error.
            showLoading(getString(R.string.psdk_loading_wait));
            loginWithToken(gentoken);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so the pending key survives process or configuration
        // recreation.
        outState.putLong("iqiyiLoginKey", loginKey);
    }

    private void loadLoginInfo() {
        Logger.log("InterflowActivity", "try to getIqiyiLoginInfo");
        // The callback holds the activity only weakly, so an answer that arrives after the
        // activity is gone changes nothing.
        InterflowSdk.getIqiyiUserInfo(new LoginInfoCallback(this));
    }

    /**
     * Logged in: the name is shown, the icon is set only when non-empty (otherwise the current
     * image stays), and the button fetches a token. Not logged in: the default logo is shown, the
     * name is hidden, and the button starts the other app's login. Each call replaces the button's
     * previous listener.
     */
    private void updateLoginInfo(boolean isLogin, String uname, String icon) {
        if (isLogin) {
            if (!PBUtils.isNullOrEmpty(icon)) {
                logoView.setImageURI(icon);
            }
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(uname);
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PingbackBase.sendEvent("sso_login_btn", getRpage());
                    fetchLoginToken();
                }

            });
        } else {
            logoView.setImageResource(R.drawable.psdk_icon_interflow);
            nameText.setVisibility(View.GONE);
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PingbackBase.sendEvent("sso_login_btn", getRpage());
                    startInterflowLogin();
                }

            });
        }
    }

    private void startInterflowLogin() {
        // Each attempt makes a new key. This is what onNewIntent checks and what
        // onSaveInstanceState keeps.
        loginKey = InterflowTokenHelper.generateKey();
        try {
            InterflowSdk.startIqiyiLogin(this, loginKey);
        } catch (Exception e) {
            Logger.log("InterflowActivity", "iqiyi version < 9.6.5");
            exitFlow();
        }
    }

    /**
     * With otherLoginFinish set to 1 the page only closes. Otherwise otherLogin equal to 1 hands
     * over to onActivityCreated and any other value to onActivityDestroyed, which goes back to the
     * lite login flow.
     */
    private void exitFlow() {
        if (PBUtils.getIntExtra(getIntent(), "otherLoginFinish", 0) != 1) {
            if (PBUtils.getIntExtra(getIntent(), "otherLogin", 0) == 1) {
                AccountFlowProxy.getInstance().onActivityCreated(this);
            } else {
                AccountFlowProxy.getInstance().onActivityDestroyed(this);
            }
        }
        // Runs on every path, after any hand-over to AccountFlowProxy.
        finish();
    }

    private void fetchLoginToken() {
        // onFail dismisses the loading dialog itself, while onSuccess leaves that to
        // loginWithToken.
        showLoading(getString(R.string.psdk_loading_wait));
        InterflowSdk.bindAndRegisterCallback(new InterflowCallback() {

            @Override
            public void onSuccess(String token) {
                loginWithToken(token);
            }

            @Override
            public void onFail() {
                dismissLoadingDialog();
                ToastUtils.showToast(InterflowActivity.this, getString(R.string.psdk_auth_err));
            }

        });
    }

    private void loginWithToken(String token) {
        InterflowLoginApi.login(token, new DeviceCallback() {

            @Override
            public void onSuccess() {
                PingbackBase.sendEvent("sso_login_ok", getRpage());
                dismissLoadingDialog();
                // The page finishes before the success broadcast. LocalBroadcastManager delivers
                // it only to receivers in this process.
                finish();
                Intent intent = new Intent("BRORDCAST_INTERFLOW_LOGIN_SUCCESS");
                LocalBroadcastManager.getInstance(InterflowActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onFailure(String failCode,String msg) {
                dismissLoadingDialog();
                ToastUtils.showToast(InterflowActivity.this, getString(R.string.psdk_login_failure));
            }

            @Override
            public void onNetError() {
                dismissLoadingDialog();
                ToastUtils.showToast(InterflowActivity.this, getString(R.string.psdk_net_err));
            }

        });
    }

    /**
     * Cancel only closes the sheet, while the other-login button goes through exitFlow and returns
     * to the account flow.
     */
    private OnClickListener mCancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private OnClickListener mOtherListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            exitFlow();
        }
    };

    @Override
    public void finish() {
        // Every finish, including those from SDK callbacks, goes through finishWithTransition with
        // 0, 0.
        super.finishWithTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only records the back-key event. Default key handling still runs.
            PingbackBase.sendEvent("psprt_back", getRpage());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page tag passed with every pingback event sent from this sheet.
     */
    public String getRpage() {
        return "sso_login";
    }

    /**
     * Static, so it keeps no implicit reference to the activity. onInfo reads the login flag, name
     * and icon keys from the bundle, and onFail is treated as "not logged in".
     */
    private static class LoginInfoCallback implements InterflowInfoListener {

        private WeakReference<InterflowActivity> activityRef;

        public LoginInfoCallback(InterflowActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onInfo(Bundle bundle) {
            Logger.log("InterflowActivity", "onGetIqiyiUserInfo success");
            boolean isLogin = bundle.getBoolean("KEY_INFO_ISLOGIN");
            String uname = bundle.getString("KEY_INFO_UNAME");
            String icon = bundle.getString("KEY_INFO_UICON");
            InterflowActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateLoginInfo(isLogin, uname, icon);
            }
        }

        @Override
        public void onFail() {
            Logger.log("InterflowActivity", "getIqiyiLoginInfo onFail");
            InterflowActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateLoginInfo(false, null, null);
            }
        }

    }

    /**
     * Implemented by LiteAccountActivity and passed to InterflowHelper.checkInterflowLogin to
     * report whether an interflow login is in effect.
     */
    public interface LoginCheckCallback {

        void onResult(boolean isLogined);

    }
}
