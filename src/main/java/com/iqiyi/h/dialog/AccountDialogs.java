/*
 * Builds and shows the account flow's modal dialogs on top of the passport SDK's CustomDialog: a
 * protocol dialog with a web view and agree/disagree buttons, and a one-button error dialog. The
 * register entry points fill in string resources and pass the caller's listeners down to
 * showProtocolDialog. That method inflates the content, colours it from the theme, and locks the
 * dialog so only its buttons close it. applyButtonColors gives the two protocol buttons different
 * theme text colours, while applyDialogColors gives the title and both buttons one dark colour and
 * is public for other builders.
 */
package com.iqiyi.h.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.EzWebView;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.psdkbase.res.R;
import com.iqiyi.pui.dialog2.CustomDialog;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;

public class AccountDialogs {
    /**
     * Single-listener variant: pressing "not agree" only closes the dialog, because a null
     * disagree listener is skipped.
     */
    public static void showRegisterProtocol(BaseAccountActivity baseAccountActivity, View.OnClickListener onClickListener) {
        showRegisterProtocolWithListeners(baseAccountActivity, null, onClickListener);
    }

    public static void showRegisterProtocolWithListeners(BaseAccountActivity baseAccountActivity, final View.OnClickListener onNotAgreeListener, final View.OnClickListener onAgreeListener) {
        // Clears the login manager's remembered last account before the protocol is shown.
        LoginManager.getInstance().setLastAccount(null);
        showProtocolDialog(
                baseAccountActivity,
                baseAccountActivity.getString(R.string.psdk_rigister_protocol_and_private),
                baseAccountActivity.getString(R.string.psdk_register_protocol),
                baseAccountActivity.getString(R.string.psdk_register_protocol_tips),
                onNotAgreeListener,
                onAgreeListener);
    }

    /**
     * 展示个协弹窗
     *
     * @param baseAccountActivity
     * @param title
     * @param url
     * @param tips
     * @param onNotAgreeListener  不同意时点击事件
     * @param onAgreeListener     同意时点击事件
     */
    private static void showProtocolDialog(final BaseAccountActivity baseAccountActivity,
                                           String title,
                                           String url,
                                           String tips,
                                           final View.OnClickListener onNotAgreeListener, final View.OnClickListener onAgreeListener) {
        // Nothing is shown for a missing or finishing activity, and neither listener is ever
        // called in that case.
        if (baseAccountActivity == null || baseAccountActivity.isFinishing()) {
            return;
        }
        View contentView = LayoutInflater.from(baseAccountActivity).inflate(R.layout.psdk_protocol_common_layout, null);
        String notAgree = baseAccountActivity.getString(R.string.psdk_not_agree);
        String agree = baseAccountActivity.getString(R.string.psdk_agree);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.psdk_protocl_title);
        tvTitle.setText(title);
        EzWebView ezWebView = (EzWebView) contentView.findViewById(R.id.psdk_protocl_webview);
        // The protocol page is loaded only when some network is available; offline, the web view
        // stays empty while the title, tips and buttons still show.
        if (PBUtils.getAvailableNetworkInfo(baseAccountActivity) != null) {
            ezWebView.loadUrl(url);
        }
        TextView tv_extra = (TextView) contentView.findViewById(R.id.psdk_tv_bottom_tips);

        String defaultThemeColor = ThemeManager.getInstance().getTheme().colorAccent;
        // The SDK network's parent theme colour string wins when it is non-empty; otherwise the
        // theme's accent colour is parsed, and the result tints the HTML tips text.
        int parentThemeColor = PBUtils.parseColor(TextUtils.isEmpty(PassportClient.getSdkNetwork().getParentThemeColorStr()) ? defaultThemeColor : PassportClient.getSdkNetwork().getParentThemeColorStr());
        PBUtils.setHtmlText(tv_extra, tips, parentThemeColor);
        CustomDialog.Builder builder = new CustomDialog.Builder(baseAccountActivity)
                .setCustomView(contentView)
                .setNegativeButton(notAgree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button dismisses first and then calls its listener with a null
                        // View, so listeners must not rely on the view argument.
                        dialog.dismiss();
                        if (onNotAgreeListener != null) {
                            onNotAgreeListener.onClick(null);
                        }
                    }
                }).setPositiveButton(agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onAgreeListener != null) {
                            onAgreeListener.onClick(null);
                        }
                    }
                }).setPositiveBold(true);
        // Applied on the builder, before show() creates the dialog from it.
        applyButtonColors(builder);
        CustomDialog customDialog = builder.show();
        // With outside touches ignored and the back key consumed below, the two buttons are the
        // only way to close the dialog.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back-key events; every other key is left to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 统一设置按钮颜色
     *
     * @param builder
     */
    private static void applyButtonColors(CustomDialog.Builder builder) {
        // The negative (left) button gets the theme's dark text colour and the positive (right)
        // button the mid colour, so "not agree" is dark and the bold "agree" is mid.
        int colorL = PBUtils.parseColor(ThemeManager.getInstance().getTheme().colorTextDark);
        int colorR = PBUtils.parseColor(ThemeManager.getInstance().getTheme().colorTextMid);
        builder.setNegativeTextColor(colorL);
        builder.setPositiveTextColor(colorR);
    }

    /**
     * 统一设置标题和按钮颜色
     *
     * @param builder
     */
    public static void applyDialogColors(CustomDialog.Builder builder) {
        // One dark theme colour is parsed once and reused for the negative button, the title and
        // the positive button.
        int color = PBUtils.parseColor(ThemeManager.getInstance().getTheme().colorTextDark);
        builder.setNegativeTextColor(color);
        builder.setTitleColor(color);
        builder.setPositiveTextColor(color);
    }

    /**
     * 把报错信息展示在dialog中
     *
     * @param baseAccountActivity
     * @param msg
     */
    public static void showErrorDialog(Activity baseAccountActivity,
                                       String msg,
                                       DialogInterface.OnDismissListener onDismissListener) {
        // Does nothing for a null or finishing activity, so the dismiss listener is never called
        // then.
        if (baseAccountActivity != null && !baseAccountActivity.isFinishing()) {
            // A null or empty message falls back to the generic sign-in failed string.
            if (PBUtils.isNullOrEmpty(msg)) {
                msg = baseAccountActivity.getString(R.string.psdk_member_sign_in_failed);
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(baseAccountActivity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            applyDialogColors(builder);
            CustomDialog customDialog = builder.show();
            customDialog.setCanceledOnTouchOutside(false);
            // The dismiss listener is attached to the created dialog after show(), and it fires
            // when OK is pressed, since OK dismisses.
            customDialog.setOnDismissListener(onDismissListener);
            // The pingback is sent only after the dialog was actually shown.
            PingbackBase.sendPingback("psprt_pop");
        }
    }

    /**
     * 把报错信息展示在dialog中
     *
     * @param baseAccountActivity
     * @param msg
     */
    public static void showErrorDialogUnchecked(Activity baseAccountActivity,
                                       String msg,
                                       DialogInterface.OnDismissListener onDismissListener) {
        // Builds the same dialog as showErrorDialog but with no activity check and no pingback, so
        // the caller must pass a non-null activity that is still running.
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = baseAccountActivity.getString(R.string.psdk_member_sign_in_failed);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(baseAccountActivity)
                .setMessage(msg)
                .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        applyDialogColors(builder);
        CustomDialog customDialog = builder.show();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setOnDismissListener(onDismissListener);
    }

}
