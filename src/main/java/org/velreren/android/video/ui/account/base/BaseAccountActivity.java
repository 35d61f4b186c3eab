/*
 * Base for account activities. It manages a single loading dialog and routes numeric result
 * actions (6000 to 6100) to pages opened through LoginUiHelper.launchPhoneAccount by page number.
 * It also wraps one-permission runtime requests in a callback, applies a slide transition on
 * finish, and forwards every activity result to AccountFlowProxy. Permission state is held across
 * requestPermission and onRequestPermissionsResult, so only one request can be pending.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.resource.PassportResources;
import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.h.dialog.LoadingProgressDialog;
import com.iqiyi.passport.ui.LoginUiHelper;

import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

public class BaseAccountActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Whether a rationale could be shown before the request, later compared with the value after
     * the user answers.
     */
    private boolean showRationale;
    /**
     * Only one callback is kept; a new request replaces the previous one.
     */
    private PermissionCallback permissionCallback;
    /**
     * The permission last sent to the system, used again when the result arrives.
     */
    private String pendingPermission;
    private LoadingProgressDialog loadingDialog;
    private DialogFragment mDialogFragment;

    public BaseAccountActivity() {
    }

    public void showLoading(String loadingMsg) {
        this.showLoadingDialog(loadingMsg, true);
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        try {
            // Created lazily and created again after dismissLoadingDialog clears it.
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingProgressDialog(this);
            }

            // If the dialog is already showing, the new message and cancelable flag are ignored.
            if (this.loadingDialog.isShowing()) {
                return;
            }

            // A null or empty message is replaced by the default waiting text.
            if (PBUtils.isNullOrEmpty(message)) {
                message = this.getString(PassportResources.string.psdk_loading_wait);
            }

            this.loadingDialog.getWindow().setGravity(Gravity.CENTER);
            this.loadingDialog.setMessage(message);
            this.loadingDialog.setCancelable(cancelable);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            if (!PBUtils.isNullOrEmpty(message)) {
                this.loadingDialog.setMessage(message);
            }

            // Any exception while building or showing the dialog is swallowed, so this method
            // never throws.
            this.loadingDialog.show();
        } catch (Exception ignore) {
        }
    }

    public void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            // Cleared only when the dialog was showing. A created but hidden dialog is kept and
            // reused.
            this.loadingDialog = null;
        }

    }

    public void showDialogWithCallback(boolean success, String loadingMsg, CircleLoadingDrawable.StateListener callback) {
        // Does nothing when no dialog is showing, and in that case the callback is never handed
        // on.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.updateState(success, loadingMsg, callback);
        }

    }

    public DialogFragment getDialogFragment() {
        return this.mDialogFragment;
    }

    public void setDialogFragment(DialogFragment dialogFragment) {
        this.mDialogFragment = dialogFragment;
    }

    public void launchPage(Context context, int action, boolean isFromLogin, Bundle extra) {
        // Always opens page 36 with the given extra, whatever action and isFromLogin are, using
        // the passed context rather than this activity.
        LoginUiHelper.launchPhoneAccount(context, 36, extra, false, -1);
    }

    public void handleResultCode(int action, boolean finish, boolean isFromLogin, Bundle bundle) {
        // Codes without a case, such as 6002 or 6004, are ignored. For example, 6001 goes to
        // finishSetPrimaryDevice, which opens page 9 with isSetPrimaryDevice false and then
        // finishes.
        switch(action) {
            case 6000:
                this.onVerifySuccess(action, finish, isFromLogin, bundle);
                break;
            case 6001:
                this.finishSetPrimaryDevice(action, finish, isFromLogin, bundle);
                break;
            case 6003:
                this.onVerifyStep6003(finish, isFromLogin, bundle);
                break;
            case 6005:
                this.onVerifyStep6005(finish, isFromLogin, bundle);
                break;
            case 6006:
                this.launchPageTwo(finish, isFromLogin, bundle);
                break;
            case 6007:
                this.launchPageNegative(finish, isFromLogin, bundle);
                break;
            case 6008:
                this.onVerifyStep6008(finish, isFromLogin, bundle);
                break;
            case 6009:
                this.onVerifyStep6009(finish, isFromLogin, bundle);
                break;
            case 6100:
                this.launchSecurityPage(finish, isFromLogin, bundle);
                break;
            default:
                break;
        }

    }

    public void launchSecurityPage(boolean finish, boolean isFromLogin, Bundle bundle) {
        // The security flag is added only when no bundle is given; a caller's bundle is passed on
        // unchanged.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean("security", true);
        }

        LoginUiHelper.launchPhoneAccount(this, 44, bundle);
    }

    public void launchPageNegative(boolean finish, boolean isFromLogin, Bundle bundle) {
        LoginUiHelper.launchPhoneAccount(this, -2, bundle);
    }

    public void launchPageTwo(boolean finish, boolean isFromLogin, Bundle bundle) {
        LoginUiHelper.launchPhoneAccount(this, 2, bundle);
    }

    public void onVerifySuccess(int action, boolean finish, boolean isFromLogin, Bundle bundle) {
        // Register mode is set and the open flag cleared before page 16 opens, and then this
        // activity closes.
        com.iqiyi.passportsdk.login.LoginManager.getInstance().setRegisterMode(true);
        com.iqiyi.passportsdk.login.LoginManager.getInstance().setOpenFlag(false);
        LoginUiHelper.launchPhoneAccount(this, 16, false, -1);
        this.finish();
    }

    public void onVerifyStep6003(boolean finish, boolean isFromLogin, Bundle bundle) {
    }

    public void onVerifyStep6005(boolean finish, boolean isFromLogin, Bundle bundle) {
    }

    public void onVerifyStep6008(boolean finish, boolean isFromLogin, Bundle bundle) {
    }

    public void onVerifyStep6009(boolean finish, boolean isFromLogin, Bundle bundle) {
    }

    public void finishSetPrimaryDevice(int action, boolean finish, boolean isFromLogin, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Writes into the caller's bundle when one is given, so the caller sees the flag as well.
        bundle.putBoolean("isSetPrimaryDevice", false);
        LoginUiHelper.launchPhoneAccount(this, 9, bundle, false, -1);
        this.finish();
    }

    public void dismissDialogFragment() {
        DialogFragment df = this.getDialogFragment();
        if (df != null) {
            df.dismiss();
        }

    }

    @Override
    public void finish() {
        // Every plain finish, including the ones in the handlers above, slides this screen out to
        // the right.
        super.finish();
        this.overridePendingTransition(PassportResources.anim.slide_in_front_global, PassportResources.anim.slide_out_right_global);
    }

    public void finishWithTransition(int in, int out) {
        // Calls super.finish directly so the default slide in finish() is not applied on top of
        // the given animations.
        super.finish();
        this.overridePendingTransition(in, out);
    }

    public String getPageTag() {
        // Empty unless a subclass supplies a tag.
        return "";
    }

    /**
     * The callback must be non-null, since it is called at once when the permission is already
     * held, with requested false. Otherwise the answer arrives later in
     * onRequestPermissionsResult.
     */
    public void requestPermission(String permission, int requestCode, PermissionCallback callback) {
        this.permissionCallback = callback;
        String[] permissions = new String[]{permission};
        if (hasPermission(this, permission)) {
            this.permissionCallback.onPermissionGranted(permission, true, false);
        } else {
            this.pendingPermission = permission;
            this.showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, this.pendingPermission);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }

    }

    public static boolean hasPermission(Context ctx, String perm) {
        boolean ret = false;

        try {
            // A result of 0 is PackageManager.PERMISSION_GRANTED. A failing check counts as not
            // granted.
            ret = ctx.checkPermission(perm, Process.myPid(), Process.myUid()) == 0;
        } catch (Exception ignored) {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.permissionCallback != null && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            // Only the first permission and its first result are read; 0 means granted.
            boolean granted = grantResults[0] == 0;
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, this.pendingPermission);
            // A grant, or a denial after which a rationale can still be shown, goes to
            // onPermissionGranted with requested true. Only a denial with no rationale afterwards
            // calls onPermissionDenied, for example (true, false) when a rationale was available
            // before asking but not after.
            if (granted || showRationale) {
                this.permissionCallback.onPermissionGranted(permissions[0], granted, true);
            } else {
                this.permissionCallback.onPermissionDenied(this.showRationale, showRationale);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also goes to AccountFlowProxy after the framework handling.
        AccountFlowProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public interface PermissionCallback {
        void onPermissionGranted(String permission, boolean granted, boolean requested);

        void onPermissionDenied(boolean rationaleBefore, boolean rationaleAfter);
    }
}
