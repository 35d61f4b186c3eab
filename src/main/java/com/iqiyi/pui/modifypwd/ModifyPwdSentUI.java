/*
 * Confirmation page shown after a reset email is sent. It shows the address stored in LoginHelper,
 * opens a webmail site for that address's domain, and lets the user resend the email after a
 * 60-second countdown. The countdown runs in a static Handler that holds the page only through a
 * WeakReference and ticks once a second with message 1. Back presses are intercepted and routed by
 * login state and the modify-password call type.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import java.lang.ref.WeakReference;

/**
 * 发送邮件页面
 */
public class ModifyPwdSentUI extends PhoneBasePageFragment {
    private TextView emailNameText;
    private TextView resendButton;
    private TextView submitButton;
    /**
     * Created lazily on the first countdown and reused for every restart.
     */
    private CountdownHandler countdownHandler;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_modifypwd_sent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews();
        // The countdown starts as soon as the page appears, since an email was just sent.
        startCountdown();
        initPage();
    }

    private void initViews() {
        emailNameText = rootView.findViewById(AccountResources.id.tv_emailsent_name);
        resendButton = rootView.findViewById(AccountResources.id.tv_emailsent_resend);
        submitButton = rootView.findViewById(AccountResources.id.tv_submit);

        // The address comes from LoginHelper, where the email page stored it before navigating
        // here.
        String hint = String.format(getString(AccountResources.string.psdk_modify_pwd_emailsent_text2), LoginHelper.getInstance().getModifyPwdEmail());
        emailNameText.setText(Html.fromHtml(hint));
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                resendEmail();
                // Restarting the countdown right away disables the resend button while the request
                // runs.
                startCountdown();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PassportPingback.sendEvent("go2mil", getRpage());
                String mailUrl = buildMailUrl(LoginHelper.getInstance().getModifyPwdEmail());
                PassportHelper.openBrowser(mailUrl);
            }
        });
    }

    // Webmail address for the email's domain
    private String buildMailUrl(String email) {
        // With no stored address there is no domain to use, so an empty URL is returned.
        if (TextUtils.isEmpty(email)) {
            return "";
        }

        String[] emailSplit = email.split("@");
        String emailPrefix = emailSplit[1];
        String url;
        if ("gmail.com".equals(emailPrefix)) {
            url = "http://mail." + "google.com";
        } else {
            url = "http://mail." + emailPrefix;
        }

        return url;
    }

    private void resendEmail() {
        PassportPingback.sendEvent("iv_resent", getRpage());
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        PassportNetApi.sendModifyPwdEmail(LoginHelper.getInstance().getModifyPwdEmail(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
            }

            @Override
            public void onFailed(Object object) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // On failure the countdown restarts, so the button stays locked for another full
                // 60 seconds.
                startCountdown();
                if (object != null && object instanceof String) {
                    ConfirmDialog.showInfoDialog(hostActivity, (String) object, null, "");
                } else {
                    PassportPingback.sendEvent("psprt_timeout", getRpage());
                    ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    private void updateCountdown(int seconds) {
        // The remaining seconds are passed as the format argument of the retry text.
        resendButton.setText(hostActivity.getString(AccountResources.string.psdk_modify_pwd_emailsent_retip, seconds));
        resendButton.setEnabled(false);
    }

    private void resetResendButton() {
        resendButton.setText(AccountResources.string.psdk_modify_pwd_emailsent_resend);
        resendButton.setEnabled(true);
    }

    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new CountdownHandler(this);
        }

        countdownHandler.start();
    }

    @Override public void onDestroyView() {
        // Pending ticks are dropped so the handler stops calling into the page once its views are
        // gone.
        countdownHandler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.sendEvent("psprt_back", getRpage());
            handleBack();
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }

        return false;
    }

    private void handleBack() {
        // Logged-in users leave the activity, except with call type 4, which returns to the
        // UNDERLOGIN page. Logged-out users go back to the page matching the type: 1 LOGIN_PHONE,
        // 2 LOGIN_REPWD, 3 LOGIN_MAIL. Type 6 and any other type close the activity.
        int requestType = LoginHelper.getInstance().getModifyPwdCall().value;
        if (PassportCore.isLoggedIn()) {
            if (requestType != 4) {
                hostActivity.finish();
            } else {
                hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
            }
        } else if (requestType != 6) {
            switch (requestType) {
                case 1:
                    hostActivity.showPageWithDataMode(AccountPage.LOGIN_PHONE.ordinal(), true, null);
                    break;
                case 2:
                    hostActivity.showPageWithDataMode(AccountPage.LOGIN_REPWD.ordinal(), true, null);
                    break;
                case 3:
                    hostActivity.showPageWithDataMode(AccountPage.LOGIN_MAIL.ordinal(), true, null);
                    break;
                default:
                    hostActivity.finish();
                    break;
            }
        } else {
            hostActivity.finish();
        }
    }

    private static class CountdownHandler extends Handler {
        /**
         * The page is held weakly so pending delayed messages do not keep a destroyed page alive.
         */
        private WeakReference<ModifyPwdSentUI> pageRef;
        private int remainingSeconds;

        public CountdownHandler(ModifyPwdSentUI page) {
            pageRef = new WeakReference<>(page);
        }

        public void start() {
            // Queued ticks are removed first, so a restart never runs two countdowns in parallel.
            removeMessages(1);
            remainingSeconds = 60;
            sendEmptyMessage(1);
        }

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace: start sets 60 and sends one tick at once. Each tick decrements and
                    // shows the new value, so the button reads 59 down to 0 over about a minute.
                    // The tick after 0 resets the counter and re-enables the button. If the page
                    // has been collected, no further tick is scheduled.
                    if (remainingSeconds > 0) {
                        --remainingSeconds;
                        ModifyPwdSentUI page = pageRef.get();
                        if (page != null) {
                            page.updateCountdown(remainingSeconds);
                            sendEmptyMessageDelayed(1, 1000);
                        }
                    } else {
                        remainingSeconds = 60;
                        ModifyPwdSentUI page = pageRef.get();
                        if (page != null) {
                            page.resetResendButton();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdSentUI";
    }

    @Override
    protected String getRpage() {
        return "al_findpwd_input_verification";
    }
}
