package com.iqiyi.pui.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.login.sms.BottomDialogFragment;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.pui.finger.FingerLoginHelper;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Base of the half-screen dialogs shown over LiteAccountActivity (one-key, re-SNS and QR login,
 * and the profile completion steps). It is a BottomDialogFragment: the content sits at the bottom
 * of the screen and back goes to onBackPressed.
 */
public abstract class LiteBaseDialog extends BottomDialogFragment {

    /** The lite host, the same object as liteActivity. */
    protected LiteAccountActivity activity;

    /** The third-party login info of the host's flow (the same object as thirdPartyLoginInfo). */
    protected com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin.ThirdPartyLoginInfo source;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiteAccountActivity) {
            this.activity = (LiteAccountActivity) context;
        }
        this.source = this.thirdPartyLoginInfo;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onFinished() {
    }

    /** Back closes the dialog together with its host. */
    @Override
    protected void onBackPressed() {
        finishActivity();
    }

    protected Dialog createDialog(View content) {
        return createBottomDialog(content);
    }

    protected Dialog buildDialog(View content) {
        return createBottomDialog(content);
    }

    protected Dialog wrapContentView(View content) {
        return createBottomDialog(content);
    }

    @Override
    public void finishActivity() {
        dismiss();
        super.finishActivity();
    }

    /** Closes the dialog and the host with RESULT_OK, after a step that saved the profile. */
    protected void finishWithSuccess() {
        if (this.hostActivity != null) {
            this.hostActivity.setResult(Activity.RESULT_OK);
        }
        finishActivity();
    }

    /** The step was cancelled (close button or a cancelled pick). */
    protected void onCancel() {
    }

    protected void closeDialog() {
        dismiss();
    }

    protected void dismissDialog() {
        dismiss();
    }

    public void showLoading() {
        showLoading(null);
    }

    protected void showLoading(String message) {
        if (this.hostActivity != null) {
            this.hostActivity.showLoading(message);
        }
    }

    public void hideLoading() {
        if (this.hostActivity != null) {
            this.hostActivity.dismissLoadingDialog();
        }
    }

    protected void hideKeyboard(EditText editText) {
        hideKeyboard((View) editText);
    }

    /** Leaves the half screen for the full-screen personal info page. */
    protected void goToUserInfo() {
        dismiss();
        if (this.hostActivity != null) {
            // Action 2 opens the edit personal info page for a logged-in user.
            LoginUiHelper.launchPhoneAccount(this.hostActivity, 2);
        }
        finishActivity();
    }

    protected boolean isFingerprintEnabled() {
        return FingerLoginHelper.canShowFingerLoginDialog();
    }

    protected boolean isFingerAvailable() {
        return FingerLoginHelper.canShowFingerLoginDialog();
    }

    protected void startFingerprintLogin(LiteAccountActivity activity) {
        FingerLoginHelper.startFingerLogin(activity, true);
    }

    protected void startFingerLogin(LiteAccountActivity activity) {
        FingerLoginHelper.startFingerLogin(activity, true);
    }

    /** Offers finger login when the device has no finger record yet. */
    protected void showFingerprintTip(LiteAccountActivity activity) {
        FingerLoginHelper.showFingerLoginIfAvailable(activity, false);
    }
}
