/*
 * Shows a login QR code, keeps it fresh, and polls the server until the code has been scanned and
 * confirmed, then completes login. refreshQrCode asks PassportNetApi for a token and loads the
 * image built from it into qrImageView. Once the image shows, showQrCode creates refreshHandler
 * and posts two jobs on it: a one-minute expiry that calls refreshQrCode again, and a two-second
 * poll through fetchAuthCookie that re-posts itself after each failure. cancelTimers clears and
 * nulls that handler, so any later re-post is dropped; onPause, each refresh and a fetched cookie
 * all call it. A fetched cookie goes to loginWithQrToken, which verifies it and finishes through
 * onLoginSuccess.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.PBUtils;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;

import psdk.v.OWV;
import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PRL;

public class QrLoginFragment extends BaseLoginFragment implements View.OnClickListener {

    protected String account;
    /**
     * Sent with the token request when savedAccount is empty; may be null.
     */
    protected String userAccount;

    private PDV qrImageView;
    private ImageView refreshView;
    private TextView helpView;
    private TextView tipView;

    private PRL progressView;
    private PLL scanSuccessView;
    private TextView backToScanView;

    private OWV otherWayView;

    /**
     * A new handler is made for each displayed code and nulled by cancelTimers. The expiry and
     * poll jobs check it before posting, so a null handler stops both cycles.
     */
    private Handler refreshHandler;
    /**
     * When non-empty, refreshQrCode sends this instead of userAccount.
     */
    protected String savedAccount;

    /**
     * Limits the display event in onFinalImageSet to the first code shown in this fragment's life,
     * not later refreshes.
     */
    private boolean firstShow = true;
    /**
     * Set when fetching the token or loading the image fails; only then does tapping the image ask
     * for a new code.
     */
    private boolean qrExpired;
    /**
     * True from a scan report in the poll until the back-to-scan tap; while set, getRpage returns
     * the scanned page name.
     */
    private boolean scanSuccess = false;
    /**
     * Limits the scan pingback to the first scan report of each scan session; the back-to-scan tap
     * resets it.
     */
    private boolean firstScan = true;

    @Override
    protected int getLayoutId() {
        // Registers the page name with LoginManager each time the layout is requested.
        LoginManager.getInstance().setPageName("LoginByQRCodeUI");
        return AccountResources.layout.psdk_login_qr;
    }

    /**
     * Passed to buildQrLoginUrl and checked in refreshQrCode; subclasses can override it.
     */
    protected int getLoginType() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews();
        PassportCore.getInstance().getLoginModule().handleIntent(hostActivity.getIntent(), LoginManager.getInstance().getCurrentPage());
        initPage();
    }

    /**
     * Requests a new code on every resume. Together with onPause cancelling timers, expiry and
     * polling stop while paused and restart with a fresh code.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshQrCode();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimers();
    }

    public void initViews() {
        TextView tvProtocol = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        LoginUiHelper.setProtocolText(hostActivity, tvProtocol);

        qrImageView = rootView.findViewById(AccountResources.id.iv_qrlogin);
        refreshView = rootView.findViewById(AccountResources.id.iv_qrlogin_refresh);
        tipView = rootView.findViewById(AccountResources.id.tv_qrlogin_tip);
        progressView = rootView.findViewById(AccountResources.id.pr_qr);
        scanSuccessView = rootView.findViewById(AccountResources.id.pl_qr_scan_success);
        backToScanView = rootView.findViewById(AccountResources.id.tv_back_to_scan);
        backToScanView.setOnClickListener(this);

        // Taps on the image are ignored unless the last token fetch or image load failed.
        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrExpired) {
                    PassportPingback.sendEvent("psprt_qrcodechg", getRpage());
                    refreshQrCode();
                }
            }
        });
        // Help, other login methods and the register link are set up only when getPageName returns
        // the QR login page. Subclasses that return another name leave helpView and otherWayView
        // null, which the null checks in onActivityResult and onDestroyView allow for.
        if ("LoginByQRCodeUI".equals(getPageName())) {
            helpView = rootView.findViewById(AccountResources.id.tv_help);
            if (PassportCore.getConfig().isHelpEnabled()) {
                helpView.setOnClickListener(this);
            } else {
                helpView.setVisibility(View.GONE);
            }
            otherWayView = rootView.findViewById(AccountResources.id.other_way_view);
            otherWayView.setFragment(this);
            setupRegisterLink();
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == AccountResources.id.tv_help) {
            PassportPingback.sendEvent("", getRpage());
            PassportCore.getInstance().openHelp(hostActivity);
        } else if (viewId == AccountResources.id.tv_back_to_scan) {
            PassportPingback.sendEvent("", getRpage());
            scanSuccess = false;
            firstScan = true;
            LoginManager.getInstance().setScanSuccess(false);
            cancelTimers();
            scanSuccessView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            refreshQrCode();
        }
    }

    /**
     * Spinner over the QR image while a code is fetched; hideRefreshAnimation runs once the image
     * loads or any step fails.
     */
    private void showRefreshAnimation() {
        refreshView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(hostActivity, AccountResources.anim.psdk_phone_account_vcode_refresh_anim);
        refreshView.setAnimation(animation);
        refreshView.startAnimation(animation);
    }

    private void hideRefreshAnimation() {
        refreshView.clearAnimation();
        refreshView.setVisibility(View.GONE);
    }

    /**
     * Resets to the loading state and cancels the old handler before asking for a new token, so
     * the previous code's expiry and poll jobs cannot run alongside the new one.
     */
    private void refreshQrCode() {
        qrExpired = false;
        cancelTimers();
        showRefreshAnimation();
        qrImageView.setImageResource(AccountResources.drawable.psdk_qrlogin_bg);
        tipView.setVisibility(View.INVISIBLE);
        String authToken = "";
        String account2SendToServer = userAccount;
        if (getLoginType() == 2) {
            authToken = "";
        }

        // A non-empty savedAccount takes precedence. For example, with savedAccount set and
        // userAccount null, savedAccount is sent.
        if (!PBUtils.isNullOrEmpty(savedAccount)) {
            account2SendToServer = savedAccount;
            authToken = "";
        }

        // Ensures the request is never given a null account.
        if (PBUtils.isNullOrEmpty(account2SendToServer)) {
            account2SendToServer = "";
            authToken = "";
        }
        PassportNetApi.loginWithAuthToken(authToken, account2SendToServer, new ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                loadQrImage((String) o);
            }

            public void loadQrImage(final String authToken) {
                // The reply can arrive after the fragment is detached; the views are then left
                // untouched.
                if (!isAdded()) {
                    return;
                }
                // The image URL is built by VipUtils from the token and the login type; the same
                // token is later polled for login.
                qrImageView.loadImage(VipUtils.buildQrLoginUrl("240", authToken, getLoginType()),
                        new BaseControllerListener() {

                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                if (!isAdded()) {
                                    return;
                                }
                                hideRefreshAnimation();
                                // Timers start only once the image is actually shown, so the
                                // minute of validity counts from display.
                                showQrCode(authToken);
                                if (firstShow) {
                                    PassportPingback.sendEvent("", getRpage());
                                    firstShow = false;
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // Marks the code expired before the attach check, so a tap on the
                                // placeholder can retry.
                                qrExpired = true;
                                if (!isAdded()) {
                                    return;
                                }
                                qrImageView.setImageResource(AccountResources.drawable.psdk_qrlogin_bg);
                                hideRefreshAnimation();
                                LogBuffer.getInstance().append(throwable != null ? throwable.toString() : "");
                            }
                        });
            }

            @Override
            public void onFailure(Object o) {
                qrExpired = true;
                if (!isAdded()) {
                    return;
                }
                qrImageView.setImageResource(AccountResources.drawable.psdk_qrlogin_bg);
                hideRefreshAnimation();
                // A String payload is shown in a message dialog; any other payload is treated as a
                // network failure and shown as a toast.
                if (o instanceof String) {
                    ConfirmDialog.showInfoDialog(hostActivity, (String) o, null, "");
                } else {
                    PassportPingback.sendEvent("", getRpage());
                    ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
                }
            }
        });

    }

    private void showQrCode(String token) {
        tipView.setVisibility(View.VISIBLE);
        // Bound to the calling thread's looper; cancelTimers discards it together with its pending
        // jobs.
        refreshHandler = new Handler();
        startExpireTimer();
        startPollLogin(token);
    }

    private void startExpireTimer() {
        if (refreshHandler != null) {
            // Fires after 60,000 ms (1000 * 60) and replaces the code. That refresh also cancels
            // this handler's pending poll.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PassportPingback.sendEvent("psprt_qrcodechg", getRpage());
                    refreshQrCode();
                }
            }, 1000 * 60);
        }
    }

    private void startPollLogin(final String token) {
        if (refreshHandler != null) {
            // Each poll runs 2,000 ms after it is posted. It re-posts only from onFailure, so a
            // successful fetch ends the loop.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PassportNetApi.fetchAuthCookie(token, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onAuthCookieFetched((String) o);
                        }

                        public void onAuthCookieFetched(final String authCookies) {
                            // Stops the expiry timer and polling before login, so the code is not
                            // replaced mid-login.
                            cancelTimers();
                            if (!isAdded()) {
                                return;
                            }
                            loginWithQrToken(authCookies);
                        }

                        @Override
                        public void onFailure(Object o) {
                            if (!isAdded()) {
                                return;
                            }
                            if (o instanceof String) {
                                // A failure with exactly this payload is taken as a scan report.
                                // The progress view gives way to the scanned panel, scanSuccess
                                // changes getRpage, and the LoginManager flag is set. Only the
                                // first report in a session sends the pingback.
                                if ("".equals(o)) {
                                    progressView.setVisibility(View.GONE);
                                    scanSuccessView.setVisibility(View.VISIBLE);
                                    scanSuccess = true;
                                    if (firstScan) {
                                        firstScan = false;
                                        PassportPingback.sendPingback(getRpage());
                                    }
                                    LoginManager.getInstance().setScanSuccess(true);
                                }
                            }
                            // Polling goes on after every failure, including scan reports. If
                            // cancelTimers has nulled refreshHandler in the meantime,
                            // startPollLogin posts nothing and the loop ends.
                            startPollLogin(token);
                        }
                    });
                }

            }, 2000);
        }
    }

    /**
     * Removes every pending job on the handler and drops it. Once the handler is null, further
     * calls do nothing.
     */
    private void cancelTimers() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    /**
     * Shows a loading dialog for the verify call; each callback dismisses it only while the
     * fragment is attached.
     */
    private void loginWithQrToken(final String token) {
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_login));
        PassportCore.verifyAuthToken(token, new DeviceCallback() {
            @Override
            public void onSuccess() {
                // The last page is saved before the attach check, so it is recorded even if the
                // fragment is gone.
                LoginPrefs.setLastPage(getPageName());
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                if ("".equals(LoginManager.getInstance().getCurrentPage())) {
                    PassportPingback.sendPingback("");
                } else if ("LoginByQRCodeUI".equals(getPageName())) {
                    PassportPingback.sendPingback("");
                } else if ("PhoneVerifyQRCodeUI".equals(getPageName())) {
                    PassportPingback.sendPingback("");
                }
                onLoginSuccess();
            }

            @Override
            public void onFailure(String code, String message) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
                ConfirmDialog.showInfoDialog(hostActivity, message, code, getRpage());
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendEvent("", getRpage());
                ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    protected void goBackFromLogin() {
        // The actionid extra defaults to 1. Only -2 shows the logged-in account page; any other
        // value registers fingerprint and finishes.
        int actionId = hostActivity.getIntent().getIntExtra("actionid", 1);
        if (actionId == -2) {
            hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.registerFingerAndFinish((Activity) hostActivity);
        }
    }

    @Override
    protected String getPageName() {
        return "LoginByQRCodeUI";
    }

    @Override
    protected String getRpage() {
        // Once a scan has been reported, events are tagged qr_login_ok instead of the current
        // page.
        if (scanSuccess) {
            return "qr_login_ok";
        }
        return LoginManager.getInstance().getCurrentPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the other-login view, which exists only on the QR login page.
        if (otherWayView != null) {
            otherWayView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.release();
        }
    }
}
