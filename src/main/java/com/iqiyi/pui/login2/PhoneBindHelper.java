/*
 * Drives phone verification for an account flow: it requests SMS codes, checks and runs carrier
 * one-key login, submits the resulting tokens, and binds a phone through one of four server flows.
 * Work is spread across async callbacks. Request-style methods report to a ResultListener2:
 * failures go through notifyResult to onFailed, and successes go through notifyToken to onSuccess.
 * The bind methods instead drive the activity's loading, dialogs, toasts and finish directly.
 * Shared state is read from the LoginHelper and LoginManager singletons: refresh token, operator,
 * user name, Metrics and login mode. Those singletons must be filled by earlier steps before the
 * bind or login calls run.
 */
package com.iqiyi.pui.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Metrics;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.pui.mobile.MobileLoginManager;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

/**
 * Has no fields, so any instance behaves the same; every piece of state is read from the
 * LoginHelper and LoginManager singletons at call time.
 */
public class PhoneBindHelper {

    /**
     * Only shows the loading indicator and never hides it, so the passed callback is responsible
     * for dismissing it on every outcome.
     */
    public void requestSmsCode(AnimatableBaseActivity act, String phoneNum, int type,
            final ResultCallback<CheckEnvResult> callback) {
        act.showLoading((String) null);
        // The UI-level type is converted by LoginTypeMapper before it reaches the network API.
        PassportNetApi.sendSmsCode(phoneNum, LoginTypeMapper.mapLoginType(type), callback);
    }


    /**
     * After this runs, submitLogin finds no refresh token and sends an empty string, and any
     * cached CheckEnvResult is gone.
     */
    public void clearLoginCache() {
        LoginHelper.getInstance().setRefreshToken(null);
        LoginHelper.getInstance().setAuthToken(null);
        LoginHelper.getInstance().setFingerprintKey(null);
        LoginHelper.getInstance().setSessionId(null);
        LoginManager.getInstance().setCheckEnvResult((CheckEnvResult) null);
    }

    /**
     * Reports onFailed with empty code and message whenever one-key login can't be used, and
     * onSuccess with the prefetched token only when the carrier returns a non-empty one.
     */
    public void checkOperatorAuth(final BaseAccountActivity act, final ResultListener2 listener) {
        if (!PassportHelper.isOneKeyLoginAvailable(act)) {
            this.notifyResult("", "", listener);
            return;
        }

        // Operators 1, 2 and 3 are each gated by their own preference switch; any other operator
        // value skips these gates and goes straight to the prefetch.
        int carrierType = LoginManager.getInstance().getOperator();
        if (carrierType == 1 && !PassportPrefs.isCmccEnabled()) {
            this.notifyResult("", "", listener);
            return;
        }

        if (carrierType == 2 && !PassportPrefs.isCuccEnabled()) {
            this.notifyResult("", "", listener);
            return;
        }

        if (carrierType == 3 && !PassportPrefs.isCtccEnabled()) {
            this.notifyResult("", "", listener);
            return;
        }

        PassportHelper.prefetchPhoneNumber(act, new Callback() {
            // A helper called from onSuccess, not a Callback override; a null or empty token is
            // treated as a failure rather than passed on.
            public void handleToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    PhoneBindHelper.this.notifyToken(token, listener);
                } else {
                    PhoneBindHelper.this.notifyResult("", "", listener);
                }
            }

            @Override
            public void onFail(Object msg) {
                PhoneBindHelper.this.notifyResult("", "", listener);
            }

            @Override
            public void onSuccess(Object msg) {
                // The cast requires msg to be a String or null; a null passes the cast and is then
                // rejected by the emptiness check.
                handleToken((String) msg);
            }
        });
    }

    /**
     * Network errors and local rejections both arrive here with empty code and message, so
     * listeners can tell server errors apart only by a non-empty code. A null listener silently
     * drops the result.
     */
    private void notifyResult(final String code, final String msg, final ResultListener2 listener) {
        if (listener != null) {
            listener.onFailed(code, msg);
        }
    }

    /**
     * Only checkOperatorAuth passes a real token here; the bind and login paths call it with an
     * empty string, so their listeners must not rely on the value.
     */
    private void notifyToken(final String authToken, final ResultListener2 listener) {
        if (listener != null) {
            listener.onSuccess(authToken);
        }
    }

    /**
     * Reads the carrier and stored user name, then lets either the built-in MobileLoginManager or
     * the host's login handler authorize the number. Both branches handle the callback in the same
     * way: a non-empty String result is submitted via submitToken, and anything else reports
     * failure.
     */
    public void requestOneKeyLogin(final BaseAccountActivity act, final int type, final ResultListener2 listener) {
        final int carrierType = LoginManager.getInstance().getOperator();
        final String phoneNum = LoginManager.getInstance().getUserName();
        if (PassportCore.getClient().getLoginHandler().useBuiltInMobileLogin()) {
            // The application context is passed here rather than the activity, unlike the host
            // handler branch, which receives the activity itself.
            new MobileLoginManager().authorizeMobile(act.getApplicationContext(), carrierType, phoneNum, 1, null, new Callback() {
                @Override
                public void onFail(Object msg) {
                    PhoneBindHelper.this.notifyResult("", "", listener);
                }
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof String) {
                        final String token = (String) result;
                        if (!PBUtils.isNullOrEmpty(token)) {
                            // submitToken is posted to PassportCore's executor instead of being
                            // called directly on the thread that delivered the carrier result.
                            PassportCore.getExecutor().post(new Runnable() {
                                @Override
                                public void run() {
                                    PhoneBindHelper.this.submitToken(token, type, listener);
                                }
                            });
                            // Returning here keeps the fall-through failure report below from
                            // firing after a valid token was scheduled.
                            return;
                        }
                    }
                    // Reached for a non-String result as well as a null or empty token.
                    PhoneBindHelper.this.notifyResult("", "", listener);
                }
            });
        } else {
            PassportCore.getClient().getLoginHandler().mobileLogin(act, carrierType, phoneNum, 1, null, new Callback() {
                @Override
                public void onFail(Object msg) {
                    PhoneBindHelper.this.notifyResult("", "", listener);
                }
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof String) {
                        final String token = (String) result;
                        if (!PBUtils.isNullOrEmpty(token)) {
                            // Same executor hand-off as the built-in branch, so both paths submit
                            // the token on the same executor.
                            PassportCore.getExecutor().post(new Runnable() {
                                @Override
                                public void run() {
                                    PhoneBindHelper.this.submitToken(token, type, listener);
                                }
                            });
                            return;
                        }
                    }
                    PhoneBindHelper.this.notifyResult("", "", listener);
                }
            });
        }
    }

    /**
     * Exchanges the carrier token through requestBindCode; success carries no data back, so the
     * listener receives an empty token string.
     */
    private void submitToken(String token, int type, final ResultListener2 listener) {
        LoginHelper.getInstance().requestBindCode(token, type, new DeviceCallback() {
            @Override
            public void onFailed(String code, String error) {
                PhoneBindHelper.this.notifyResult(code, error, listener);
            }

            @Override
            public void onNetworkError() {
                // A network failure loses its cause and is reported with empty code and message,
                // just like a local rejection.
                PhoneBindHelper.this.notifyResult("", "", listener);
            }

            @Override
            public void onSuccess() {
                PhoneBindHelper.this.notifyToken("", listener);
            }
        });
    }

    /**
     * A token-only login: the phone number and verify code are sent empty, and the work is moved
     * onto PassportCore's executor.
     */
    public void loginByToken(final String token, final ResultListener2 listener) {
        PassportCore.getExecutor().post(new Runnable() {
            @Override
            public void run() {
                PhoneBindHelper.this.submitLogin(token, "", "", listener);
            }
        });
    }

    /**
     * An SMS-code login: the auth token is sent empty, so the server verifies by phone number plus
     * code.
     */
    public void loginWithCode(final String code, final String phoneNum, final ResultListener2 listener) {
        PassportCore.getExecutor().post(new Runnable() {
            @Override
            public void run() {
                PhoneBindHelper.this.submitLogin("", phoneNum, code, listener);
            }
        });
    }

    /**
     * Shared by both login entry points; exactly one of authToken or phoneNum/verifyCode is
     * expected to be non-empty.
     */
    private void submitLogin(String authToken, String phoneNum, String verifyCode, final ResultListener2 listener) {
        String refreshToken = LoginHelper.getInstance().getRefreshToken();
        // A null or empty refresh token (for example after clearLoginCache) is normalised to "" so
        // the request always carries a string.
        if (PBUtils.isNullOrEmpty(refreshToken)) {
            refreshToken = "";
        }

        LoginHelper.getInstance().verifyPhoneNumber(refreshToken, authToken, verifyCode, phoneNum, new DeviceCallback() {
            @Override
            public void onSuccess() {
                PhoneBindHelper.this.notifyToken("", listener);
            }

            @Override
            public void onFailed(String code, String err) {
                PhoneBindHelper.this.notifyResult(code, err, listener);
            }

            @Override
            public void onNetworkError() {
                PhoneBindHelper.this.notifyResult("", "", listener);
            }
        });
    }

    /**
     * The token path into dispatchBind; phone number and SMS code are sent empty.
     */
    public void bindAccount(final BaseAccountActivity act, final String token) {
        dispatchBind(act, "", "", token);
    }

    /**
     * The SMS path into dispatchBind; the token is sent empty.
     */
    public void bindAccountWith(final BaseAccountActivity act, final String phoneNum, final String smsCode) {
        dispatchBind(act, phoneNum, smsCode, "");
    }

    /**
     * Metrics.pageIndex and pageSize select the flow. For example, (0,1) binds with the auto-login
     * flag, (0,0) runs the simple login verify, (1,0) shows the choice dialog, and (1,1) registers
     * and binds. Any other pair, such as pageIndex 2, does nothing at all: no loading is shown and
     * no dialog appears. Metrics must be non-null because it is dereferenced immediately.
     */
    private void dispatchBind(final BaseAccountActivity act, final String phoneNum, final String smsCode, String token) {
        final Metrics metrics = LoginManager.getInstance().getMetrics();
        String refreshToken = LoginHelper.getInstance().getRefreshToken();
        if (metrics.pageIndex == 0 && metrics.pageSize == 1) {
            bindPhoneWithFlag(act, true, phoneNum, smsCode, token, refreshToken);
        } else if (metrics.pageIndex == 0 && metrics.pageSize == 0) {
            bindPhoneSimple(act, phoneNum, smsCode, token, refreshToken);
        } else if (metrics.pageIndex == 1 && metrics.pageSize == 0) {
            showChoiceDialog(act, phoneNum, smsCode, token, refreshToken);
        } else if (metrics.pageIndex == 1 && metrics.pageSize == 1) {
            bindPhone(act, phoneNum, smsCode, token, refreshToken);
        }
    }

    /**
     * Used directly for the (1,1) case and from the choice dialog's second button. A server
     * failure ends the activity once its error dialog is dismissed. A network error only shows a
     * toast and leaves the activity and dialog fragment open so the user can retry.
     */
    private void bindPhone(final BaseAccountActivity act, String authCode, String autToken, String phoneNum, String refreshToken) {
        act.showLoading((String) null);
        LoginHelper.getInstance().sendRegisterVerify(authCode, autToken, phoneNum, refreshToken, new DeviceCallback() {
            @Override
            public void onFailed(String code, String msg) {
                PassportHelper.hideKeyboard(act);
                act.dismissLoadingDialog();
                act.dismissDialogFragment();
                ConfirmDialog.showErrorDialog(act, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.finish();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                PassportHelper.hideKeyboard(act);
                act.dismissLoadingDialog();
                ToastUtils.showToastRes(act, AccountResources.string.psdk_net_err);
            }

            @Override
            public void onSuccess() {
                PassportHelper.hideKeyboard(act);
                act.dismissLoadingDialog();
                act.dismissDialogFragment();
                ToastUtils.showToastRes(act.getApplicationContext(), AccountResources.string.psdk_phone_my_account_bind_success);
                act.finish();
            }
        });
    }

    /**
     * Builds a four-action dialog from Metrics. keyword is the current phone and sortOrder is the
     * other phone, and both are formatted into the texts; btn1, for example, receives keyword then
     * sortOrder. The actions are: rebind, bind, confirm-bind (shown only when flags is 1), and
     * cancel, which finishes the activity.
     */
    private void showChoiceDialog(final BaseAccountActivity act, final String code, final String appToken, final String autToken, final String refreshToken) {
        act.dismissLoadingDialog();
        act.dismissDialogFragment();
        Metrics metrics = LoginManager.getInstance().getMetrics();
        String phoneNum = metrics.keyword;
        // Only a flags value of exactly 1 enables the third option; 0, 2 or any other value hides
        // it.
        boolean showOldPhone = metrics.flags == 1;
        String otherPhoneNum = LoginManager.getInstance().getMetrics().sortOrder;
        // The format strings expect their placeholders in this argument order; changing the order
        // changes which number appears where.
        String text = String.format(act.getString(AccountResources.string.psdk_verification_phone_choice_text), new Object[]{otherPhoneNum});
        String btn2 = String.format(act.getString(AccountResources.string.psdk_verification_phone_choice_btn2), new Object[]{otherPhoneNum});
        String btn1 = String.format(act.getString(AccountResources.string.psdk_verification_phone_choice_btn1), new Object[]{phoneNum, otherPhoneNum});
        String btn3 = act.getString(AccountResources.string.psdk_verification_phone_choice_btn3);
        ConfirmDialog.showAccountVerificationDialog(act,
                text,
                btn2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneBindHelper.this.rebindPhone(act, code, appToken, autToken, refreshToken);
                    }
                },
                btn1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneBindHelper.this.bindPhone(act, code, appToken, autToken, refreshToken);
                    }
                },
                showOldPhone,
                btn3,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A waiting message is shown first, and then showConfirmBind immediately
                        // calls showLoading again with a null message.
                        act.showLoading(act.getString(AccountResources.string.psdk_loading_wait));
                        PhoneBindHelper.this.showConfirmBind(act, code, appToken, autToken, refreshToken);
                    }
                },
                this.isSpecialCarrier(),
                act.getString(AccountResources.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.finish();
                    }
                });
    }

    /**
     * Sends the bind verification and, on success, asks the user to confirm before completing.
     * Both failure paths clear the phone-verify-pending flag. On success the flag is cleared only
     * when the user presses OK, because the cancel button gets a null listener and simply closes
     * the confirm dialog.
     */
    private void showConfirmBind(final BaseAccountActivity act, String code, String appToken, String autToken, String refreshToken) {
        act.showLoading((String) null);
        Metrics metrics = LoginManager.getInstance().getMetrics();
        // The keyword is read when this method runs, so the confirmation text shows that value
        // even if Metrics changes while the request is in flight.
        final String phoneNum = metrics.keyword;
        LoginHelper.getInstance().sendBindVerify(code, appToken, autToken, refreshToken, new DeviceCallback() {
            @Override
            public void onFailed(String code, String msg) {
                LoginManager.getInstance().setPhoneVerifyPending(false);
                act.dismissLoadingDialog();
                ConfirmDialog.showErrorDialog(act, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.finish();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                LoginManager.getInstance().setPhoneVerifyPending(false);
                act.dismissLoadingDialog();
                // Unlike the server-failure branch, the activity stays open here after the toast.
                ToastUtils.showToastRes(act, AccountResources.string.psdk_net_err);
            }

            @Override
            public void onSuccess() {
                PassportHelper.hideKeyboard(act);
                act.dismissLoadingDialog();
                ConfirmDialog.createConfirmDialog(act,
                        String.format(act.getString(AccountResources.string.psdk_verification_phone_choice_confirm), new Object[]{phoneNum}),
                        act.getString(AccountResources.string.psdk_btn_cancel),
                        null,
                        act.getString(AccountResources.string.psdk_btn_OK),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pending flag is cleared before the completion dialog appears, and
                        // finishOrRedirect runs only once that dialog is dismissed.
                        LoginManager.getInstance().setPhoneVerifyPending(false);
                        ConfirmDialog.showErrorDialog(act, act.getString(AccountResources.string.psdk_verification_phone_comple_text1), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PhoneBindHelper.this.finishOrRedirect(act);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The choice dialog's first button. On success it shows a login-success toast and calls plain
     * finish, bypassing the login-mode and login-type checks in finishOrRedirect.
     */
    private void rebindPhone(final BaseAccountActivity act, String code, String appToken, String autToken, String refreshToken) {
        act.showLoading(act.getString(AccountResources.string.psdk_loading_wait));
        LoginHelper.getInstance().sendLoginVerifyCode(code, appToken, autToken, refreshToken, new DeviceCallback() {
            @Override
            public void onFailed(String code, String msg) {
                act.dismissLoadingDialog();
                ConfirmDialog.showErrorDialog(act, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.finish();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                act.dismissLoadingDialog();
                ToastUtils.showToastRes(act, AccountResources.string.psdk_net_err);
            }

            @Override
            public void onSuccess() {
                act.dismissLoadingDialog();
                ToastUtils.showToastRes(act, AccountResources.string.psdk_login_success);
                act.finish();
            }
        });
    }

    /**
     * True only for carrier ids "208" and "218". Calling equals on the literal makes a null
     * carrier id yield false instead of throwing.
     */
    private boolean isSpecialCarrier() {
        String carrierId = LoginManager.getInstance().getCarrierId();
        return "208".equals(carrierId) || "218".equals(carrierId);
    }

    /**
     * Used for the (0,1) case; the final empty-string argument is passed as-is. Failures and
     * timeouts also send pingback events. On success it shows a toast and then goes through
     * finishOrRedirect, not plain finish.
     */
    private void bindPhoneWithFlag(final BaseAccountActivity act, boolean autoLogin, String authCode, String autToken, String phoneNum, String refreshToken) {
        act.showLoading((String) null);
        LoginHelper.getInstance().updateUserInfoWithCode(autoLogin, authCode, autToken, phoneNum, refreshToken, "", new DeviceCallback() {
            @Override
            public void onFailed(String code, String msg) {
                act.dismissLoadingDialog();
                // getDefaultPhone always returns an empty string, so these events carry an empty
                // phone value.
                String phoneNum = PhoneBindHelper.this.getDefaultPhone();
                PassportPingback.sendPsprtEvent(phoneNum, new String[]{code});
                PassportHelper.hideKeyboard(act);
                act.dismissDialogFragment();
                // Only code P00183 closes the activity after its error dialog. For every other
                // code the dialog has no dismiss listener, so the user stays on the screen and can
                // try again.
                if ("P00183".equals(code)) {
                    ConfirmDialog.showErrorDialog(act, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            act.finish();
                        }
                    });
                } else {
                    ConfirmDialog.showErrorDialog((Activity) act, msg, (DialogInterface.OnDismissListener) null);
                }
            }

            @Override
            public void onNetworkError() {
                act.dismissLoadingDialog();
                PassportHelper.hideKeyboard(act);
                PassportPingback.sendEvent("psprt_timeout", PhoneBindHelper.this.getDefaultPhone());
                ToastUtils.showToastRes(act, AccountResources.string.psdk_net_err);
            }

            @Override
            public void onSuccess() {
                act.dismissLoadingDialog();
                act.dismissDialogFragment();
                PassportHelper.hideKeyboard(act);
                ToastUtils.showToastRes(act.getApplicationContext(), AccountResources.string.psdk_phone_my_account_bind_success);
                PhoneBindHelper.this.finishOrRedirect(act);
            }
        });
    }

    /**
     * loginMode 2 is checked first, so it wins even when the login type is -2.
     */
    private void finishOrRedirect(BaseAccountActivity act) {
        // The keyboard is hidden again here because callers such as the confirm dialog's OK button
        // reach this method without hiding it first. The result codes 6006 and 6007 and their
        // boolean flags are handed to the activity's handleResultCode; only when neither condition
        // matches does the activity simply finish.
        PassportHelper.hideKeyboard(act);
        if (LoginManager.getInstance().getLoginMode() == 2) {
            act.handleResultCode(6006, false, false, null);
        } else if (LoginManager.getInstance().getLoginType() == -2) {
            act.handleResultCode(6007, true, true, null);
        } else {
            act.finish();
        }
    }

    /**
     * Used for the (0,0) case. On success it clears the phone-verify-pending flag and shows the
     * completion text through the error-dialog helper, and finishOrRedirect runs once that dialog
     * is dismissed.
     */
    private void bindPhoneSimple(final BaseAccountActivity act, String authCode, String autToken, String phoneNum, String refreshToken) {
        act.showLoading((String) null);
        LoginHelper.getInstance().sendLoginVerify(authCode, autToken, phoneNum, refreshToken, new DeviceCallback() {
            @Override
            public void onFailed(String code, String msg) {
                act.dismissLoadingDialog();
                PassportHelper.hideKeyboard(act);
                act.dismissDialogFragment();
                ConfirmDialog.showErrorDialog(act, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        act.finish();
                    }
                });
            }

            @Override
            public void onNetworkError() {
                act.dismissLoadingDialog();
                PassportHelper.hideKeyboard(act);
                // The dialog fragment is left showing on a network error, unlike the failure and
                // success branches, which both dismiss it.
                ToastUtils.showToastRes(act, AccountResources.string.psdk_net_err);
            }

            @Override
            public void onSuccess() {
                PassportHelper.hideKeyboard(act);
                act.dismissLoadingDialog();
                LoginManager.getInstance().setPhoneVerifyPending(false);
                act.dismissDialogFragment();
                ConfirmDialog.showErrorDialog(act, act.getString(AccountResources.string.psdk_verification_phone_comple_text1), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PhoneBindHelper.this.finishOrRedirect(act);
                    }
                });
            }
        });
    }

    /**
     * Operators 1, 2 and 3 each map to their own protocol string. Any other operator leaves the
     * text null, the emptiness check then fails, and the TextView is left unchanged.
     */
    public void setProtocolText(BaseAccountActivity act, TextView protocolTextView) {
        int carrierType = LoginManager.getInstance().getOperator();
        String text = null;
        switch (carrierType) {
            case 1:
                text = act.getString(AccountResources.string.psdk_protocol_witi_cmcc);
                break;
            case 2:
                text = act.getString(AccountResources.string.psdk_protocol_witi_cucc);
                break;
            case 3:
                text = act.getString(AccountResources.string.psdk_protocol_witi_ctcc);
                break;
        }

        if (!TextUtils.isEmpty(text)) {
            applyProtocolText(protocolTextView, text);
        }
    }

    /**
     * A non-empty protocol colour from the UI config takes priority over the theme accent.
     * Color.parseColor throws IllegalArgumentException if the chosen string is not a colour it can
     * parse.
     */
    public static void applyProtocolText(TextView protocolTextView, String text) {
        String theme = ThemeManager.getInstance().getTheme().colorAccent;
        PBUtils.setHtmlText(protocolTextView, text,
                Color.parseColor(!TextUtils.isEmpty(PassportCore.getUiConfig().getProtocolColor()) ? PassportCore.getUiConfig().getProtocolColor() : theme));
    }


    /**
     * Always returns an empty string; its only callers are the pingback calls in
     * bindPhoneWithFlag.
     */
    private String getDefaultPhone() {
        return "";
    }
}
