/*
 * Implements the account-flow callbacks that drive the lite login pop-up and the pages it leads
 * to. goToPage copies tracking extras from the launching intent into the LoginManager singleton,
 * then switches on an action code to open, close or route pages. Unlisted codes pass through
 * handleLoginFallback, prefetchPhoneNumber and routeAfterPrefetch, which pick a dialog from stored
 * user info and login flags. The prefetch race is coordinated through two fields on
 * LiteAccountActivity, timedOut and prefetchDone, written by both the prefetch callback and a
 * countdown timer so that normally only the first to finish routes. Other callbacks handle pasting
 * numeric codes, wiring the alternative-login row of the SMS dialog, activity results keyed by
 * request code, and SMS verification outcomes.
 */
package com.iqiyi.pui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.accountflow.AccountFlowListener;
import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.login.sms.PhoneVerifyDialog;
import com.iqiyi.login.sms.SmsVerifyDialog;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.view.PageHost;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.passport.api.data.TokenCache;
import com.iqiyi.passport.util.LoginLogger;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.PassportResources;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.deviceverify.PhoneVerifyCode;
import com.iqiyi.pui.deviceverify.PhoneVerifyPresenter;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteAccountInputDialog;
import com.iqiyi.pui.lite.LiteMobileLoginDialog;
import com.iqiyi.pui.lite.LiteOwvView;
import com.iqiyi.pui.lite.LitePasswordLoginDialog;
import com.iqiyi.pui.lite.LiteReSnsLoginDialog;
import com.iqiyi.pui.lite.LiteThirdLoginCallback;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.outer.helper.RegisterLoginHelper;
import com.iqiyi.pui.page.BasePageFragment;
import com.iqiyi.pui.util.SmsCountdownTimer;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.dialog.LoginDialogPresenter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * 登录相关页面的流程回调实现。
 */
public class PassportLoginUiImpl implements AccountFlowListener {

	/**
	 * Starts PhoneAccountActivity with actionid 1 and skipInterflow true; the passed activity is
	 * only the launch context and is not finished here.
	 */
	@Override
	public void onActivityCreated(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PhoneAccountActivity.class);
		intent.putExtra("actionid", 1);
		intent.putExtra("skipInterflow", true);
		activity.startActivity(intent);
	}

	/**
	 * Sends the same extras as onActivityCreated, but the target is LiteAccountActivity.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {
		Intent intent = new Intent(activity, LiteAccountActivity.class);
		intent.putExtra("actionid", 1);
		intent.putExtra("skipInterflow", true);
		activity.startActivity(intent);
	}

	/**
	 * 根据 action 分发精简版登录弹层的跳转。
	 */
	@Override
	public void goToPage(LiteAccountActivity baseAccountActivity, int index) {
		// The finger keystore is disabled and auto-login turned on before any routing, so every
		// action code starts from these two states.
		FingerprintLoginHelper.setFingerKeystoreEnabled(false);
		AccountUiManager.getInstance().setAutoLogin(true);

		FingerLoginHelper.resetFingerState();
		// The launching intent supplies the rpage, block, rseat and plug tracking fields that are
		// copied into LoginManager below.
		Intent intent = baseAccountActivity.getIntent();

		//update for LoginManager
		LoginManager.getInstance().setRpage(NetworkUtils.getStringExtra(intent, "rpage"));
		LoginManager.getInstance().setBlock(NetworkUtils.getStringExtra(intent, "block"));
		LoginManager.getInstance().setRseat(NetworkUtils.getStringExtra(intent, "rseat"));
		LoginManager.getInstance().setPlug(NetworkUtils.getStringExtra(intent, "plug"));

		// Action 34 closes the lite account and keeps the earlier skip flag and login listener;
		// every other code clears both, so a listener left from an earlier flow is not reused.
		if (index != 34) {
			LoginManager.getInstance().setSkipFlag(false);
			LoginManager.getInstance().setLoginListener(null);
		}
		// Direct login is reset to false for every action; only 27, 28, 35 (inside tryQuickLogin),
		// 39 and 40 set it back to true.
		LoginManager.getInstance().setDirectLogin(false);

		switch (index) {
			case 10:
				baseAccountActivity.showDefaultPage();
				break;
			case 16:
				//1. 处理标志
				LoginManager.getInstance().setRegisterMode(false);
				LoginManager.getInstance().setOpenFlag(false);
				//2. 启动页面
				PassportHelper.toAccountActivity(baseAccountActivity, 16);
				//3. 关闭
				baseAccountActivity.finish();
				break;
			case 27:
				LoginManager.getInstance().setDirectLogin(true);
				PassportHelper.launchQuickLogin(baseAccountActivity);
				break;
			case 28:
				LoginManager.getInstance().setDirectLogin(true);
				// The presenter reports to the lite page callback (no dialog fragment is a LoginView).
				new LoginDialogPresenter(toLoginView(baseAccountActivity.getPageCallback())).startLogin();
				break;
			case 32:
				AccountUiManager.getInstance().openLiteAccount(baseAccountActivity);
				break;
			case 34:
				AccountUiManager.getInstance().closeLiteAccount(baseAccountActivity);
				break;
			case 35:
				tryQuickLogin(baseAccountActivity);
				break;
			// Action 39 only sets the direct-login flag and opens nothing.
			case 39:
				LoginManager.getInstance().setDirectLogin(true);
				break;
			case 40:
				LoginManager.getInstance().setDirectLogin(true);
				new LoginDialogPresenter(toLoginView(baseAccountActivity.getPageCallback())).loginByApp(baseAccountActivity);
				break;
			// Any unlisted code, for example 1 or 9, finishes the activity if a user is logged in,
			// otherwise prefetches the phone number and then picks a dialog.
			default:
				handleLoginFallback(baseAccountActivity);
				break;
		}
	}

	/**
	 * Used for action 35: with a finger dialog available it registers the finger guide, otherwise
	 * it routes exactly like an unlisted action code; direct login stays true on both branches.
	 */
	private void tryQuickLogin(LiteAccountActivity baseAccountActivity) {
		LoginManager.getInstance().setDirectLogin(true);
		if (FingerLoginHelper.canShowFingerLoginDialog()) {
			FingerLoginHelper.registerFingerGuide(baseAccountActivity, true);
		} else {
			handleLoginFallback(baseAccountActivity);
		}
	}

	/**
	 * 已登录时直接关闭页面，否则预取手机号后选择登录页面。
	 */
	private void handleLoginFallback(LiteAccountActivity baseAccountActivity) {
		// When a user is already logged in, the activity closes and no dialog is opened.
		if (PassportCore.isLoggedIn()) {
			baseAccountActivity.finish();
		} else {
			prefetchPhoneNumber(baseAccountActivity);
		}
	}

	/**
	 * 支持一键登录时先预取本机手机号，预取失败或超时则打开默认登录页面。
	 *
	 * @param liteActivity
	 */
	private void prefetchPhoneNumber(final LiteAccountActivity liteActivity) {
		// Without one-key login no prefetch happens and routing gets false, which skips the
		// stored-user checks and goes straight to openDefaultLoginUi.
		if (PassportHelper.isOneKeyLoginAvailable(liteActivity)) {
			// A still-valid earlier prefetch routes with success at once, without showing loading
			// or starting the timer.
			if (PassportHelper.isPrefetchValid()) {
				routeAfterPrefetch(true, liteActivity);
				return;
			}
			liteActivity.showLoading(liteActivity.getString(AccountResources.string.psdk_on_loading));
			// startTime is only used to log the elapsed milliseconds of the prefetch.
			final long startTime = System.currentTimeMillis();
			// Both flags are reset before the timer starts, so values left by an earlier prefetch
			// on the same activity cannot block routing.
			liteActivity.timedOut = false;
			liteActivity.prefetchDone = false;
			// The timer starts before the request is sent, so the timeout covers the whole
			// request.
			startPrefetchTimeout(liteActivity);
			PassportHelper.prefetchPhoneNumber(liteActivity, new Callback<Object>() {
				@Override
				public void onSuccess(Object data) {
					// A result that arrives after the timeout only sends a pingback, because the
					// timer has already routed the page.
					if (liteActivity.timedOut) {
						PassportPingback.sendPingback("quick_getphoneex");
						return;
					}
					// Setting prefetchDone before routing stops the timer from routing a second
					// time when it finishes later.
					liteActivity.prefetchDone = true;
					LogBuffer.logFormat("PassportLoginUIImpl",
							"prefetch phone success time is %d",
							System.currentTimeMillis() - startTime);
					routeAfterPrefetch(true, liteActivity);
				}

				@Override
				public void onFail(Object data) {
					if (liteActivity.timedOut) {
						PassportPingback.sendPingback("quick_getphoneex");
						return;
					}
					liteActivity.prefetchDone = true;
					LogBuffer.logFormat("PassportLoginUIImpl",
							"prefetch phone fail time is %d",
							System.currentTimeMillis() - startTime);
					// A failed prefetch routes with false, which leads straight to the default
					// login dialog.
					routeAfterPrefetch(false, liteActivity);
				}
			});
		} else {
			routeAfterPrefetch(false, liteActivity);
		}
	}


	private void startPrefetchTimeout(final LiteAccountActivity liteActivity) {
		// The timer is built with 3000 and 1000; only its finish callback is used here.
		SmsCountdownTimer countdownTimer = new SmsCountdownTimer(3000, 1000);
		countdownTimer.setListener(new SmsCountdownTimer.CountdownFinishListener() {
			@Override
			public void onCountdownFinished() {
				LogBuffer.log("PassportLoginUIImpl", "prefetch phone is over 2s");
				// timedOut is set first so that later prefetch results are ignored; the timer
				// routes only if no result has arrived.
				liteActivity.timedOut = true;
				if (!liteActivity.prefetchDone) {
					routeAfterPrefetch(false, liteActivity);
				}
			}
		});
		countdownTimer.start();
	}

	private void routeAfterPrefetch(boolean success, LiteAccountActivity liteActivity) {
		// Runs on every path, including the valid-prefetch shortcut where no loading dialog was
		// shown.
		liteActivity.dismissLoadingDialog();
		if (success) {
			// On success the mobile dialog opens when the last user name is empty, when its masked
			// form equals LoginManager's user name, or when it contains "@"; for example a last
			// name of "user@mail" opens LiteMobileLoginDialog.
			UserInfo userInfo = PassportCore.getUserInfo();
			String uid = userInfo.getLastUname();
			if (PBUtils.isNullOrEmpty(uid)) {
				LiteMobileLoginDialog.show((FragmentActivity) liteActivity);
				return;
			}
			String maskedPhoneOfUser = LoginUiHelper.maskPhone(userInfo.getAreaCode(), uid);
			String maskedPhoneOfMaster = LoginManager.getInstance().getUserName();
			if (maskedPhoneOfUser.equals(maskedPhoneOfMaster) || uid.contains("@")) {
				LiteMobileLoginDialog.show((FragmentActivity) liteActivity);
				return;
			}
			// Only a successful prefetch that did not open the mobile dialog sends statistic A7
			// with the LoginManager uid, then continues to the default login dialog.
			PassportPingback.sendStatistic(
					String.valueOf(LoginManager.getInstance().getUid()),
					"A7");
		}
		openDefaultLoginUi(liteActivity);
	}

	private void openDefaultLoginUi(LiteAccountActivity liteActivity) {
		// The stored page name and login abilities are checked in order: the finger marker or
		// fingerprint support opens the account input dialog, "LoginBySMSUI" opens it too, a
		// re-SNS session opens the re-SNS dialog, and anything else opens the SMS dialog.
		String lastLoginType = DeviceUtils.getCurrentPageName();
		boolean shouldLoginByPwd =
				"LoginBySMSUI".equals(lastLoginType);
		if ("login_last_by_finger".equals(lastLoginType)
				|| FingerprintLoginHelper.canLoginByFingerprint()) {
			LiteAccountInputDialog.show(liteActivity);
		} else if (shouldLoginByPwd) {
			LiteAccountInputDialog.show(liteActivity);
		} else if (DeviceUtils.hasResnsSession()) {
			LiteReSnsLoginDialog.launch((FragmentActivity) liteActivity);
		} else {
			LiteSmsLoginDialog.showDialog(liteActivity);
		}
	}


	@Override
	public ThirdPartyLogin.LoginCallback getPageCallback(LiteAccountActivity baseAccountActivity) {
		// A new callback is created on each call and is bound to the given activity.
		return new LiteThirdLoginCallback(baseAccountActivity);
	}

	@Override
	public void restoreState(LiteAccountActivity activity, Bundle savedInstanceState) {
		// Any restored dialog is dropped and account page 16 is reopened in register mode before
		// finishing; the saved bundle is not read, and unlike action 16 in goToPage, register mode
		// is set to true here.
		LoginManager.getInstance().setRegisterMode(true);
		LoginManager.getInstance().setOpenFlag(false);
		activity.dismissDialogFragment();
		PassportHelper.toAccountActivity(activity, 16);
		activity.finish();
	}

	@Override
	public void release() {
		// Marks the logout flag and clears the account name held by LoginLogger.
		LoginManager.getInstance().setLogoutFlag(true);
		LoginLogger.setCurrentAccount("");
	}

	@Override
	public void onBack(LiteAccountActivity baseAccountActivity) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSetPrimaryDevice", false);
		// Back always leaves the lite activity for account page 9 and finishes it.
		PassportHelper.toAccountActivity(baseAccountActivity, 9);
		baseAccountActivity.finish();
	}

	@Override
	public boolean isFeatureEnabled(int type, Context context) {
		// Only the paste menu id is handled; every other type returns false.
		if (android.R.id.paste == type) {
			PhoneVerifyCode verifyCode = null;
			SmsVerifyDialog smsVerifyUI = null;
			// The paste target is found by context type: a PhoneVerifyCode page in a
			// PuiPresenterActivity, or an SmsVerifyDialog tagged "LiteSmsVerifyUI" in a
			// LiteAccountActivity. Either target may stay null, and a numeric paste still returns
			// true.
			if (context instanceof PuiPresenterActivity){
				final BasePageFragment currentPageFragment = ((PuiPresenterActivity) context).getCurrentPageFragment();
				if (currentPageFragment instanceof PhoneVerifyCode){
					verifyCode = (PhoneVerifyCode)currentPageFragment;
				}
			}else if (context instanceof LiteAccountActivity){
				Fragment smsDialog = ((LiteAccountActivity)context).getSupportFragmentManager().findFragmentByTag("LiteSmsVerifyUI");
				if (smsDialog instanceof SmsVerifyDialog){
					smsVerifyUI =(SmsVerifyDialog)smsDialog;
				}
			}

			ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			// With no clipboard manager, no primary clip, or an exception while reading the clip
			// (which is swallowed), the method ends with false.
			if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
				// 粘贴内容为纯数字时，将其填入验证码输入框
				try {
					ClipData clipData = clipboardManager.getPrimaryClip();
					if (clipData != null && clipData.getItemCount() > 0) {
						// 此处获取到的很可能就是验证码
						CharSequence content = clipData.getItemAt(0).coerceToText(context);
						String charSequence = content.toString();
						// Only the length of the pasted text is logged, not its content.
						LogBuffer.log("SMSEditText", "paste text length " + charSequence.length());
						// "[0-9]*" also matches an empty string, so the length check rejects it;
						// "123456" is accepted, while "12 34" or "" return false.
						if (!charSequence.matches("[0-9]*") || charSequence.length() <= 0) {
							return false;
						}
						if (verifyCode != null)
							verifyCode.setCodeInput(charSequence);
						if (smsVerifyUI != null)
							smsVerifyUI.setErrorText(charSequence);
						// true tells the caller the paste was consumed.
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	@Override
	public int getLayoutId() {
		return AccountResources.layout.psdk_lite_login_sms;
	}

	@Override
	public void bindView(BaseAccountActivity activity, View rootView, ThirdPartyLogin.ThirdPartyLoginInfo info, LiteSmsLoginDialog liteSmsLoginDialog){
		LiteSmsLoginDialog currentDialog = liteSmsLoginDialog;
		// A key_from of "pay" turns auto-login off; any other value, including a missing extra,
		// turns it on.
		String key_from = PBUtils.getStringExtra(activity.getIntent(), "key_from");
		if ("pay".equals(key_from)) {
			AccountUiManager.getInstance().setAutoLogin(false);
		} else {
			AccountUiManager.getInstance().setAutoLogin(true);
		}

		LiteOwvView lite_owv_view = (LiteOwvView) rootView.findViewById(AccountResources.id.other_lite_way_view);
		lite_owv_view.bind(currentDialog, info, currentDialog.getRseat());

		// The left slot always becomes the password-login entry: a click reports the page show,
		// opens the password dialog, and then dismisses the current dialog.
		TextView passwordView = (TextView) rootView.findViewById(AccountResources.id.psdk_change_left_tv);
		passwordView.setText(activity.getString(AccountResources.string.psdk_login_by_pwd));
		passwordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDialog.reportPageShow();
				LitePasswordLoginDialog.show((FragmentActivity) activity);
				currentDialog.dismiss();
			}
		});

		// The middle entry and its divider are shown only when one-key login is available; a click
		// reports a submit and starts one-key login with the current dialog.
		if (PassportHelper.isOneKeyLoginAvailable(activity)) {
			// 支持一键登录时展示本机号码登录入口
			TextView mobileView = (TextView) rootView.findViewById(AccountResources.id.psdk_change_middle_tv);
			View verticalBar = rootView.findViewById(AccountResources.id.psdk_change_middle_line);
			verticalBar.setVisibility(View.VISIBLE);
			mobileView.setVisibility(View.VISIBLE);
			mobileView.setText(activity.getString(AccountResources.string.psdk_login_by_mobile));
			mobileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.reportSubmitClick();
					PassportHelper.oneKeyLogin(activity, currentDialog);
				}
			});
		}

		// 如果支持指纹登录则展示指纹登录入口
		if (FingerprintLoginHelper.canLoginByFingerprint()) {
			// The right entry is shown when fingerprint login is possible; a click calls
			// reportFailure on the dialog and then starts finger login.
			TextView fingerView = (TextView) rootView.findViewById(AccountResources.id.psdk_change_right_tv);
			fingerView.setText(activity.getString(AccountResources.string.psdk_login_by_finger));
			View verticalBar = rootView.findViewById(AccountResources.id.psdk_change_right_line);
			fingerView.setVisibility(View.VISIBLE);
			verticalBar.setVisibility(View.VISIBLE);
			fingerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDialog.reportFailure();
					FingerLoginHelper.startFingerLogin(activity, true);
				}
			});
			// For the account-input dialog the finger dialog is also shown immediately, without
			// waiting for a click.
			if(currentDialog instanceof LiteAccountInputDialog){
				FingerLoginHelper.showFingerLoginDialog(activity, true);
			}
		}
	}

	@Override
	public ThirdPartyLogin.ThirdPartyLoginInfo getLoginInfo(ThirdPartyLogin.Platform defaultPageCallBack) {
		// Returns a new LoginDialogPresenter as the login info, with its view events adapted onto
		// the given platform callback.
		return new LoginDialogPresenter(toLoginView(defaultPageCallBack));
	}

	/**
	 * The login presenter reports to a LoginView; the lite flow hears the same outcomes through its
	 * page callback, so each view call is passed on to the matching page-callback call.
	 */
	private static ThirdPartyLogin.LoginView toLoginView(final ThirdPartyLogin.Platform pageCallback) {
		// Most mappings are direct; the less obvious ones are device verification to
		// onSetupAccount, H5 verification to onNavigateToSecurity, login guard to onLoginGuard,
		// and phone verification to onSecureLoginRequired.
		return new ThirdPartyLogin.LoginView() {
			@Override
			public void showLoading() {
				pageCallback.onLoginStart();
			}

			@Override
			public void hideLoading() {
				pageCallback.onLoginEnd();
			}

			@Override
			public void onLoginFailed(int type) {
				pageCallback.onLoginFailed(type);
			}

			@Override
			public void onLoginSuccess(int type) {
				pageCallback.onLoginSuccess(type);
			}

			@Override
			public void onVerifyDevice() {
				pageCallback.onSetupAccount();
			}

			@Override
			public void onVerifyDeviceH5() {
				pageCallback.onNavigateToSecurity();
			}

			@Override
			public void onDeviceLoginGuard(String data) {
				pageCallback.onLoginGuard(data);
			}

			@Override
			public void onVerificationPhone() {
				pageCallback.onSecureLoginRequired();
			}
		};
	}

	@Override
	public PageHost createPresenter(LiteAccountActivity activity, PhoneVerifyDialog view) {
		return new PhoneVerifyPresenter(activity, view);
	}

	@Override
	public void showMessage(LiteAccountActivity activity, int tag, String content, String fromWhere) {
		// Only tag 9 acts, passing content as the WeChat id and fromWhere as the code; other tags
		// do nothing.
		if (tag == 9) {
			requestTokenLogin(activity, content, fromWhere);
		}

	}

	@Override
	public void onRequestResult(String securityInfo, DeviceCallback callback) {
		// Security info and callback go straight to PassportNetApi.verifyCenterLogin, and the
		// result arrives on that callback.
		PassportNetApi.verifyCenterLogin(securityInfo, callback);
	}

	private void requestTokenLogin(final LiteAccountActivity activity, final String weChatId, final String code) {
		// The helper is kept in a final local so the success callback can reuse the same instance
		// for binding.
		final PhoneBindHelper helper = new PhoneBindHelper();
		helper.loginWithCode(weChatId, code, new ResultListener2() {
			@Override
			public void onSuccess(String token) {
				// The returned token is not used; binding reuses the original WeChat id and code.
				helper.bindAccountWith(activity, weChatId, code);
			}

			@Override
			public void onFailed(String error, String msg) {
				// The loading dialog is dismissed only on failure; a non-empty error shows msg in
				// an error dialog, while an empty or null error shows the network-failure toast.
				activity.dismissLoadingDialog();
				if (!TextUtils.isEmpty(error)) {
					ConfirmDialog.showErrorDialog((Activity) activity, msg, null);
				} else {
					ToastUtils.showToastRes(activity, PassportResources.string.psdk_tips_network_fail_and_try);
				}
			}
		});
	}

	@Override
	public void onSelectionChanged(LiteAccountActivity activity, String errMsg, String securityInfo) {
		ConfirmDialog.showDeviceLoginGuard(activity, errMsg, securityInfo);
	}

	@Override
	public boolean handleResult(boolean result, LiteAccountActivity activity, SmsVerifyDialog fragment) {
		// The result is stored before branching, so it is saved for failures as well.
		LoginPrefs.setSmsLoginSuccess(result);
		if (result) {
			boolean isLoggedIn = PassportClient.isLoggedIn();
			// Success with no logged-in user while AccountUiManager is active dismisses the verify
			// fragment and reopens the lite account; any other outcome finishes through finger
			// registration, and the method always returns true.
			if (!isLoggedIn && AccountUiManager.getInstance().isActive()) {
				fragment.dismiss();
				AccountUiManager.getInstance().openLiteAccount(activity);
			} else {
				ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_phone_my_account_reg_success));
				finishToHome(activity);
			}
		} else {
			finishToHome(activity);
		}
		return true;
	}

	@Override
	public void openPage(LiteAccountActivity activity, int requestCode, SmsVerifyDialog fragment) {
		// Code 1 verifies the SMS, 14 logs in by finger with the LoginHelper uid, 13 enables or
		// binds finger login depending on mobile login, 141 completes finger login, and any other
		// code submits the phone.
		switch (requestCode) {
			case 1:
				fragment.verifySms();
				break;
			case 14:
				FingerLoginHelper.loginByFinger(activity, LoginHelper.getInstance().getUid(), fragment.phoneNumber);
				break;
			case 13:
				if (LoginManager.getInstance().isMobileLogin()) {
					FingerLoginHelper.enableFingerLogin(activity, fragment.phoneNumber, null, fragment.timerHandler);
				} else {
					FingerLoginHelper.bindFingerAccount(activity, fragment.phoneNumber, null, fragment.timerHandler);
				}
				break;
			case 141:
				FingerLoginHelper.completeFingerLogin(activity, fragment.phoneNumber, null, fragment.timerHandler);
				break;
			default:
				fragment.submitPhone();
				break;
		}
	}

	@Override
	public void onExit(LiteAccountActivity activity) {
		// The account input dialog opens only when the area code is present, the last page is
		// "LoginBySMSUI" and the last user name is non-empty and all digits; with name "12345" it
		// opens, with "abc" the SMS dialog opens.
		UserInfo userInfo = PassportClient.getUserInfo();
		String currentUserId = userInfo.getLastUname();
		String lastLoginType = DeviceUtils.getCurrentPageName();
		if (PBUtils.isNullOrEmpty(userInfo.getAreaCode())
				|| !"LoginBySMSUI".equals(lastLoginType)
				|| PBUtils.isNullOrEmpty(currentUserId)
				|| PBUtils.isNotDigits(currentUserId)) {
			LiteSmsLoginDialog.showDialog(activity);
		} else {
			LiteAccountInputDialog.show(activity);
		}
	}

	@Override
	public void onActivityResult(BaseAccountActivity baseAccountActivity, int requestCode, int resultCode, Intent data) {
		// The token from an OK result is stored in TokenCache before AccountUiManager gets the
		// result, so it is kept even when that manager handles it.
		if (resultCode == Activity.RESULT_OK && data != null) {
			final String account = data.getStringExtra("token");
			TokenCache.getInstance().setToken(account);

			// When AccountUiManager handles the result, the request codes below are not checked.
			if (AccountUiManager.getInstance().handleResult(baseAccountActivity, requestCode, account)){
				return;
			}
			switch (requestCode) {
				case 29999:
					FingerLoginHelper.requestSmsVcodeForRegister(baseAccountActivity, VipUtils.getMobile(), account, "rpage");
					break;
				case 30000:
					if (LoginManager.getInstance().isMobileLogin()) {
						FingerLoginHelper.resendVcodeForFinger(baseAccountActivity, account);
					} else {
						FingerLoginHelper.sendVcodeForFingerLogin(baseAccountActivity,
								account);
					}
					return;
				case 30001:
					FingerLoginHelper.requestVcodeWithArea(baseAccountActivity,
						VipUtils.getCookieSecondary(), account, 33, "rpage");
					break;
				case 30003:
					RegisterLoginHelper.getInstance().confirmRegister(baseAccountActivity);
					break;
				case 30005:
					FingerLoginHelper.requestSmsVcodeForSet(baseAccountActivity, account);
					break;
				case 30006:
					FingerLoginHelper.requestSmsVcode(baseAccountActivity,
							VipUtils.getMobile(), account, 32, "rpage");
					break;
				default:
					break;
			}
		} else {
			// A cancelled result or missing data reports failure "cancel" to any login listener;
			// only a PassportFingerLoginActivity is finished.
			LoginManager.LoginResultListener resultListener = LoginManager.getInstance().getLoginListener();
			if (resultListener != null) {
				resultListener.onLoginFailure("cancel", "cancel");
			}
			if (baseAccountActivity instanceof PassportFingerLoginActivity){
				baseAccountActivity.finish();
			}
		}
	}

	@Override
	public boolean shouldIntercept(LiteAccountActivity activity) {
		// Intercepts only while AccountUiManager is active, by reopening the lite account, and
		// returns true to the caller.
		if (AccountUiManager.getInstance().isActive()) {
			AccountUiManager.getInstance().openLiteAccount(activity);
			return true;
		}
		return false;
	}

	@Override
	public void attachPage(BaseAccountActivity acitvity) {
		// attachPage and finishToHome both end in registerFingerAndFinish.
		FingerLoginHelper.registerFingerAndFinish(acitvity);
	}

	private void finishToHome(BaseAccountActivity baseAccountActivity) {
		// Used by handleResult for both the success and the failure exit.
		FingerLoginHelper.registerFingerAndFinish(baseAccountActivity);
	}

}
