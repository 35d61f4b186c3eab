/*
 * Shows a login dialog that offers a one-tap re-login with the social account last used on the
 * device, and falls back to the SMS login dialog when that account cannot be offered.
 * onCreateDialog inflates the layout, wires the close button and the bottom switch links, then
 * calls bindUserInfo. bindUserInfo reads the last login type, fills in the name and avatar, and
 * stores a Byte tag on the submit button. The submit listener reads that tag back and starts the
 * matching social login through the LiteOwvView. Before a QQ or WeChat login starts, a login tag
 * is written to LoginPrefs; LiteThirdLoginCallback later reads it to tell a re-login apart from a
 * first login.
 */
package com.iqiyi.pui.lite;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.bean.LoginSwitches;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.login.LoginConditions;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.PDV;

public class LiteReSnsLoginDialog extends LiteBaseDialog {

    private PDV avatarView;
    protected TextView reloginNameView;
    protected TextView submitButton;
    private LiteOwvView otherWayView;
    /**
     * Pingback tag set only by the QQ and WeChat branches of bindUserInfo; it stays null when the
     * dialog falls back to SMS login.
     */
    private String snsTag;
    protected View rootView;

    public LiteReSnsLoginDialog() {
    }

    /**
     * called when commit button is pressed
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //wechat,qq,weibo
            Object tag = submitButton.getTag();
            // The tag is set only in bindUserInfo, so on the fallback path it is null and a click
            // does nothing.
            if (tag instanceof Byte) {
                switch ((Byte) tag) {
                    case 1:
                        // A last login type of 29 selects the re-login event name for WeChat; any
                        // other type sends the first-login event name.
                        if (VipUtils.getLoginType() == 29) {
                            // 快速登录，上次能一键登录是微信
                            PassportPingback.sendEvent("ol_rego_wx", getSnsTag());
                        } else {
                            PassportPingback.sendEvent("ol_go_wx", getSnsTag());
                        }
                        // Only this WeChat branch checks connectivity; without network info it
                        // shows a toast and never starts the login.
                        if (NetworkUtils.getNetworkInfo(liteActivity) == null) {
                            ToastUtils.showToastRes(liteActivity,
                                    AccountResources.string.psdk_toast_account_vip_net_failure);
                            return;
                        }

                        // LiteThirdLoginCallback.onLoginSuccess reads this tag back to send the
                        // re-login success pingback instead of the plain one.
                        LoginPrefs.setLoginTag("TAG_RE_WEIXIN_LOGIN");
                        otherWayView.loginWithWechat();
                        break;
                    case 2:
                        if (VipUtils.getLoginType() == 4) {
                            // 快速登录，上次能一键登录是QQ
                            PassportPingback.sendEvent("ol_rego_qq", getSnsTag());
                        } else {
                            PassportPingback.sendEvent("ol_go_qq", getSnsTag());
                        }

                        LoginPrefs.setLoginTag("TAG_RE_QQ_LOGIN");
                        otherWayView.loginWithQq();
                        break;
                    case 3:
                        if (VipUtils.getLoginType() == 2) {
                            // 快速登录，上次能一键登录是weibo
                            PassportPingback.sendEvent("ol_rego_wb", getSnsTag());
                        } else {
                            PassportPingback.sendEvent("ol_go_wb", getSnsTag());
                        }

                        otherWayView.loginWithSina();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * launch the re-login dialog for the last used sns account
     *
     * @param activity activity
     */
    public static void launch(FragmentActivity activity) {
        // The fragment manager tag is fixed, so each launch adds a dialog under the same tag.
        LiteReSnsLoginDialog dialog = new LiteReSnsLoginDialog();
        dialog.show(activity.getSupportFragmentManager(), "LiteReSnsLoginUI");
    }

    protected View createContentView() {
        return View.inflate(liteActivity, AccountResources.layout.psdk_lite_login_sns, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // rootView must exist before any findViewById below, and submitButton, reloginNameView,
        // avatarView and otherWayView must be assigned before bindUserInfo, which writes to all
        // four.
        rootView = createContentView();

        //open protocol if necessary
        TextView protocol = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        LoginUiHelper.setProtocolText(liteActivity, protocol);

        otherWayView = (LiteOwvView) rootView.findViewById(AccountResources.id.other_lite_way_view);

        TextView titleView = (TextView) rootView.findViewById(AccountResources.id.tv_title);
        // The title comes from the host activity's intent; the layout's own title is kept when the
        // extra is null or empty.
        String title = NetworkUtils.getStringExtra(liteActivity.getIntent(), "title");
        if (!PBUtils.isNullOrEmpty(title)) {
            titleView.setText(title);
        }
        avatarView = (PDV) rootView.findViewById(AccountResources.id.psdk_lite_avatar_iv);
        reloginNameView = (TextView) rootView.findViewById(AccountResources.id.tv_relogin_name);
        //this is the button we click to perform login
        submitButton = (TextView) rootView.findViewById(AccountResources.id.tv_submit);
        submitButton.setOnClickListener(submitClickListener);

        rootView.findViewById(AccountResources.id.iv_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        liteActivity.finish();
                    }
                });

        //====================the following corresponds to the bottom bar
        initSwitchLinks();

        // bindUserInfo may already dismiss this dialog and open the SMS dialog, but the wrapped
        // view is still built and returned.
        bindUserInfo();

        // Runs after bindUserInfo so the page pingback carries the tag chosen there, or null on
        // the fallback path.
        PassportPingback.sendPingback(getSnsTag());

        ThemeHelper.refreshView(rootView);

        return wrapContentView(rootView);
    }

    private void initSwitchLinks() {
        /**
         * link of sending sms message
         */
        TextView leftLinkView = (TextView) rootView.findViewById(AccountResources.id.psdk_change_left_tv);
        leftLinkView.setText(getString(AccountResources.string.psdk_login_by_sms_phone));
        // Switching to SMS opens the SMS dialog first and then dismisses this one, so the host
        // activity never has zero dialogs showing.
        leftLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("pssdkhf-tp2-ph", getSnsTag());
                //quit
                LiteSmsLoginDialog.showDialog(liteActivity);
                LiteReSnsLoginDialog.this.dismiss();
            }
        });

        // The middle link and its divider start hidden in the layout and are shown only when
        // one-key login is available.
        if (PassportHelper.isOneKeyLoginAvailable(liteActivity)) {
            /**
             * link of directly using phone number, and we may use one-key-login to perform login
             */
            TextView middleLinkView = (TextView) rootView.findViewById(AccountResources.id.psdk_change_middle_tv);
            View middleView = rootView.findViewById(AccountResources.id.psdk_change_middle_line);
            middleView.setVisibility(View.VISIBLE);
            middleLinkView.setVisibility(View.VISIBLE);
            middleLinkView.setText(getString(AccountResources.string.psdk_login_by_mobile));
            middleLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.sendEvent("pssdkhf-tp2-oc", getSnsTag());
                    PassportHelper.oneKeyLogin(liteActivity, LiteReSnsLoginDialog.this);
                }
            });
        }

        // Same pattern for the right link: fingerprint login is offered only when
        // isFingerAvailable returns true.
        if (isFingerAvailable()) {
            TextView rightLinkView = (TextView) rootView.findViewById(AccountResources.id.psdk_change_right_tv);
            View mRightSplitLine = rootView.findViewById(AccountResources.id.psdk_change_right_line);
            rightLinkView.setVisibility(View.VISIBLE);
            rightLinkView.setText(getString(AccountResources.string.psdk_login_by_finger));
            mRightSplitLine.setVisibility(View.VISIBLE);
            rightLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PassportPingback.sendEvent("pssdkhf-tp2-f", getSnsTag());
                    startFingerLogin(liteActivity);
                }
            });
        }
    }

    /**
     * Returns true when LoginConditions.isPhoneLoginStrict does not hold; bindUserInfo uses it to
     * gate the QQ entry.
     */
    private boolean isOneKeyUnavailable(Activity activity) {
        return !LoginConditions.isPhoneLoginStrict(activity);
    }

    /**
     * Returns true when LoginConditions.canLoginWithSms(liteActivity, true) fails; bindUserInfo
     * uses it to gate the WeChat entry.
     */
    private boolean isLoginUnsupported() {
        return !LoginConditions.canLoginWithSms(liteActivity, true);
    }

    /**
     * Fills in the last user name and avatar, then uses the stored last login type to choose which
     * social re-login to offer. Every path that offers none ends in exitLite.
     */
    protected void bindUserInfo() {
        boolean finishLite = false;
        UserInfo userInfo = PassportCore.getCurrentUserInfo();
        reloginNameView.setText(userInfo.getLastUname());
        String iconUrl = userInfo.getAvatarUrl();

        // A null or empty avatar URL falls back to the bundled default image.
        if (!PBUtils.isNullOrEmpty(iconUrl)) {
            avatarView.setImageURI(iconUrl);
        } else {
            avatarView.setImageResource(AccountResources.drawable.psdk_my_main_login_img);
        }

        String lastFastLoginTag = DeviceUtils.getDeviceType();

        // Non-digit values skip straight to the fallback. For example, "29" passes this check,
        // parses to 29 and selects the WeChat branch.
        if (NetworkUtils.isDigits(lastFastLoginTag)) {
            int lastTag = 0;
            try {
                // If parsing throws, for example on a value too large for int, lastTag stays 0 and
                // the default branch falls back to SMS.
                lastTag = Integer.parseInt(lastFastLoginTag);
            } catch (Exception e) {
                LogBuffer.log("LiteReSnsLoginUI", e.getMessage());
            }

            switch (lastTag) {
                case 4:
                    // For type 4, submit tag 2 routes a click to loginWithQq, and the same 2 is
                    // passed to bindWithType.
                    if (!isOneKeyUnavailable(liteActivity)) {
                        snsTag = "pssdkhf-tp2-qq";
                        submitButton.setTag(Byte.valueOf((byte) 2));
                        submitButton.setText(AccountResources.string.psdk_resns_qq);
                        otherWayView.bindWithType(this, thirdPartyLoginInfo,
                                2, getSnsTag());
                    } else {
                        finishLite = true;
                    }
                    break;
                case 29:
                    // For type 29, submit tag 1 routes a click to loginWithWechat.
                    if (!isLoginUnsupported()) {
                        snsTag = "pssdkhf-tp2-wx";
                        submitButton.setTag(Byte.valueOf((byte) 1));
                        submitButton.setText(AccountResources.string.psdk_resns_wx);
                        otherWayView.bindWithType(this, thirdPartyLoginInfo,
                                1, getSnsTag());
                    } else {
                        finishLite = true;
                    }
                    break;

                // Type 2 has no re-login entry here, so it falls back like any unknown type.
                case 2:
                    finishLite = true;
                    break;
                default:
                    //no re-login entrance for other types, fall back to sms login
                    finishLite = true;
                    break;
            }
        } else {
            finishLite = true;
        }

        // The fallback runs only after the name and avatar views are filled, and it replaces this
        // dialog with the SMS dialog.
        if (finishLite) {
            exitLite();
        }
    }

    private void exitLite() {
        LiteSmsLoginDialog.showDialog(liteActivity);
        LiteReSnsLoginDialog.this.dismiss();
    }

    /**
     * Shows the activity's loading dialog with the login text while a social login runs;
     * onLoginEnd hides it again.
     */
    public void onLoginStart() {
        liteActivity.showLoading(liteActivity.getString(AccountResources.string.psdk_loading_login));
    }

    public void onLoginEnd() {
        liteActivity.dismissLoadingDialog();
    }

    /**
     * Back finishes the whole host activity instead of returning to a previous dialog.
     */
    @Override
    protected void onBackPressed() {
        finishActivity();
    }

    protected String getSnsTag() {
        return snsTag;
    }

}
