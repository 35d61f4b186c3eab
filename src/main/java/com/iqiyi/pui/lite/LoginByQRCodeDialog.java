/*
 * Runs a QR-code login: it fetches a login token, renders it as a QR image, and polls the server
 * until a phone scans and confirms it. It then completes the login with the returned auth cookie.
 * onResume starts the cycle through loadQrCode, and onPause stops it. Once the image shows, one
 * Handler carries both a 60-second regeneration and a 2-second status poll, and cancelRefreshTimer
 * clears and drops that Handler to stop both. Each network and image callback checks isAdded
 * before touching views, since replies can arrive after the dialog is detached. Buttons along the
 * bottom switch to SMS, password or one-key login.
 */
package com.iqiyi.pui.lite;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.iqiyi.login.sms.LiteSmsLoginDialog;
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
import com.iqiyi.pui.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PRL;

//扫码登录界面
public class LoginByQRCodeDialog extends LiteBaseDialog implements View.OnClickListener{

	private View rootView;
	private PDV qrImageView;
	private ImageView refreshIcon;
	private TextView tipText;
	/**
	 * A new Handler is created each time a QR image is shown. Null means no refresh or poll is
	 * pending, which is how scheduleQrPoll stops rescheduling.
	 */
	private Handler refreshHandler;
	/**
	 * Gates tap-to-reload on the QR image. loadQrCode clears it, and only the two failure
	 * callbacks set it, so a tap reloads only after a failed token or image load.
	 */
	private boolean qrReady;
	private PLL scanSuccessLayout;
	private PRL qrProgressLayout;

	/**
	 * Account sent with the token request. loadQrCode prefers accountName over accountPhone, and
	 * switches to the fallback type when both are empty; neither is assigned in this class.
	 */
	protected String accountPhone;
	protected String accountName;
	/**
	 * Limits the QR-shown pingback to the first image this dialog displays.
	 */
	private boolean firstShow = true;
	private boolean scanned = false;
	/**
	 * Cleared after the first scan report, so the scan pingback goes out once; tv_back_to_scan
	 * re-arms it.
	 */
	private boolean firstScanPending = true;


	private View inflateQrView() {
		return View.inflate(liteActivity, R.layout.psdk_lite_qr, null);
	}

	public static void show(FragmentActivity activity) {
		LoginByQRCodeDialog ui = new LoginByQRCodeDialog();
		ui.show(activity.getSupportFragmentManager(),"LoginByQRCodeUI");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		rootView = inflateQrView();
		initViews();
		return createBottomDialog(rootView);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each resume requests a new token, because onPause cancelled the old refresh and poll.
		loadQrCode();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh and the poll, so neither runs while the dialog is paused.
		cancelRefreshTimer();
	}

	public void initViews() {
		TextView secondProtocolText = rootView.findViewById(R.id.psdk_tv_protocol);
		LoginUiHelper.setProtocolText(liteActivity, secondProtocolText);

		rootView.findViewById(R.id.iv_close)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		qrImageView = rootView.findViewById(R.id.iv_qrlogin);
		refreshIcon = rootView.findViewById(R.id.iv_qrlogin_refresh);
		tipText = rootView.findViewById(R.id.tv_qrlogin_tip);
		qrProgressLayout = rootView.findViewById(R.id.pr_qr);
		scanSuccessLayout = rootView.findViewById(R.id.pl_qr_scan_success);
		rootView.findViewById(R.id.tv_back_to_scan).setOnClickListener(this);

		qrImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(qrReady) {
					PassportPingback.sendEvent("psprt_qrcodechg", getRpage());
					loadQrCode();
				}
			}
		});

		initChangeButtons();

		LiteOwvView view = rootView.findViewById(R.id.other_lite_way_view);

		int actionType = 3;

		view.bindWithType(this, source, actionType, getRpage());
	}

	private void initChangeButtons() {
		TextView leftButton = rootView.findViewById(R.id.psdk_change_left_tv);
		leftButton.setText(getString(R.string.psdk_login_by_sms_no_pwd));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiteSmsLoginDialog.showDialog(liteActivity);
				dismiss();
			}
		});

		TextView middleButton = rootView.findViewById(R.id.psdk_change_middle_tv);
		View middleLineView = rootView.findViewById(R.id.psdk_change_middle_line);
		middleLineView.setVisibility(View.VISIBLE);
		middleButton.setVisibility(View.VISIBLE);
		middleButton.setText(getString(R.string.psdk_login_by_pwd));
		middleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LitePhonePwdLoginDialog.show((FragmentActivity) liteActivity);
				dismiss();
			}
		});

		if (PassportHelper.isOneKeyLoginAvailable(liteActivity)) {
			TextView rightBtn = rootView.findViewById(R.id.psdk_change_right_tv);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(getString(R.string.psdk_login_by_mobile));
			View rightLineView = rootView.findViewById(R.id.psdk_change_right_line);
			rightLineView.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PassportHelper.oneKeyLogin(liteActivity, LoginByQRCodeDialog.this);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_help) {
			PassportPingback.sendEvent("",getRpage());
			PassportCore.getCore().showHelp(liteActivity);
		} else if (id == R.id.tv_back_to_scan) {
			PassportPingback.sendEvent("",getRpage());
			// Returns to the QR view after a scan: clears the scan state and auto-login, cancels
			// the poll, swaps the layouts back and requests a new code.
			scanned = false;
			firstScanPending = true;
			LoginManager.getInstance().setAutoLogin(false);
			cancelRefreshTimer();
			scanSuccessLayout.setVisibility(View.GONE);
			qrProgressLayout.setVisibility(View.VISIBLE);
			loadQrCode();
		}
	}

	private void showRefreshAnimation() {
		refreshIcon.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(liteActivity, R.anim.psdk_phone_account_vcode_refresh_anim);
		refreshIcon.setAnimation(animation);
		refreshIcon.startAnimation(animation);
	}

	private void hideRefreshAnimation() {
		refreshIcon.clearAnimation();
		refreshIcon.setVisibility(View.GONE);
	}

	private void loadQrCode() {
		qrReady = false;
		// Cancels any pending refresh or poll first, so the old token is no longer polled once a
		// new one is requested.
		cancelRefreshTimer();
		showRefreshAnimation();
		qrImageView.setImageResource(R.drawable.psdk_qrlogin_bg);
		tipText.setVisibility(View.INVISIBLE);
		String accountType = "";
		String account = this.accountPhone;
		// Account choice: the phone by default, with a different type when getQrLoginType is 2.
		// accountName replaces it when present, and a fallback pair is used when the chosen
		// account is still empty. For example, accountName set and accountPhone null sends the
		// name.
		if (this.getQrLoginType() == 2) {
			accountType = "";
		}

		if (!NetworkUtils.isNullOrEmpty(this.accountName)) {
			accountType = "";
			account = this.accountName;
		}
		if (NetworkUtils.isNullOrEmpty(account)) {
			accountType = "";
			account = "";
		}

		//获取二维码 token
		PassportNetApi.loginWithAuthToken(accountType, account, new ResultCallback() {
			@Override
			public void onSuccess(Object respData) {
				// The response is the QR token string, later used both to build the image URL and
				// to poll.
				handleQrUrl((String) respData);
			}

			public void handleQrUrl(String qrUrl) {
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				} else {
					loadQrImage(qrUrl);
				}
			}

			@Override
			public void onFailure(Object respData) {
				LoginByQRCodeDialog.this.qrReady = true;
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				}

				qrImageView.setImageResource(R.drawable.psdk_qrlogin_bg);
				hideRefreshAnimation();
				// A string response is a server message shown in a dialog; anything else is
				// reported as a network failure with a toast.
				if (respData instanceof String) {
					ConfirmDialog.showInfoDialog(liteActivity, (String) respData, null,"");
				} else {
					PassportPingback.sendEvent("",getRpage());
					ToastUtils.showToastRes(liteActivity, R.string.psdk_tips_network_fail_and_try);
				}
			}
		});
	}

	private void loadQrImage(final String qrUrl) {
		// The image URL is built from the token and the QR login type. The timers start only once
		// the image is actually set.
		qrImageView.loadImage(VipUtils.buildQrLoginUrl("220", qrUrl, this.getQrLoginType()), new BaseControllerListener(){
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable anim){
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				}
				hideRefreshAnimation();
				showQrCode(qrUrl);
				if (firstShow) {
					PassportPingback.sendEvent("",getRpage());
					firstShow = false;
				}
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				LoginByQRCodeDialog.this.qrReady = true;
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				}

				qrImageView.setImageResource(R.drawable.psdk_qrlogin_bg);
				hideRefreshAnimation();
				// Image failures are only logged; tapping the image is the way to reload.
				LogBuffer.getInstance().append(throwable != null ? throwable.toString() : "");
			}
		});
	}

	private void showQrCode(String qrToken) {
		tipText.setVisibility(View.VISIBLE);
		// A fresh Handler for each shown code; loadQrCode and onPause drop it through
		// cancelRefreshTimer.
		this.refreshHandler = new Handler();
		scheduleQrRefresh();
		scheduleQrPoll(qrToken);
	}

	// 二维码 60 秒后自动刷新
	private void scheduleQrRefresh() {
		if(this.refreshHandler != null) {
			this.refreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PassportPingback.sendEvent("psprt_qrcodechg", getRpage());
					// loadQrCode cancels this Handler, which also removes the pending poll for the
					// expiring token.
					loadQrCode();
				}
			}, 60000L);
		}
	}

	// 每 2 秒轮询一次扫码状态
	private void scheduleQrPoll(final String qrToken) {
		if (this.refreshHandler != null) {
			this.refreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pollLoginStatus(qrToken);
				}
			}, 2000);
		}
	}

	/**
	 * A success response carries the auth cookie, meaning the scan was confirmed. A failure means
	 * it was not yet confirmed, and the poll is scheduled again.
	 */
	private void pollLoginStatus(final String qrToken) {
		PassportNetApi.fetchAuthCookie(qrToken, new ResultCallback() {
			@Override
			public void onSuccess(Object respData) {
				handlePollResult((String) respData);
			}

			public void handlePollResult(String authCookie) {
				// Stops the 60-second refresh so the code is not regenerated during login.
				LoginByQRCodeDialog.this.cancelRefreshTimer();
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				}

				loginWithToken(authCookie);
			}

			@Override
			public void onFailure(Object respData) {
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				} else {
					// This response marks a scan that awaits confirmation: the scan-success layout
					// replaces the progress layout and auto-login is turned on.
					if (respData instanceof String && "".equals(respData)) {
						qrProgressLayout.setVisibility(View.GONE);
						scanSuccessLayout.setVisibility(View.VISIBLE);
						scanned = true;

						if (firstScanPending) {
							firstScanPending = false;
							PassportPingback.sendPingback(getRpage());
						}

						LoginManager.getInstance().setAutoLogin(true);
					}
					// Reschedules after every failure. Polling stops only when cancelRefreshTimer
					// has nulled the Handler.
					scheduleQrPoll(qrToken);
				}
			}
		});
	}

	private void cancelRefreshTimer() {
		if (this.refreshHandler != null) {
			// Removes both the refresh and the poll runnables.
			this.refreshHandler.removeCallbacksAndMessages(null);
			this.refreshHandler = null;
		}
	}

	private void loginWithToken(String authCookie) {
		liteActivity.showLoading(liteActivity.getString(R.string.psdk_loading_login));
		PassportCore.verifyAuthToken(authCookie, new DeviceCallback() {
			@Override
			public void onSuccess() {
				// Recorded before the isAdded check, so the last-login record is kept even if the
				// dialog is detached.
				DeviceUtils.recordLastLogin(getPageTag());
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				} else {
					liteActivity.dismissLoadingDialog();
					// Which success pingback is sent depends on the stored login token and the
					// page tag.
					if ("".equals(LoginManager.getInstance().getLoginToken())) {
						PassportPingback.sendPingback("");
					} else {
						if("LoginByQRCodeUI".equals(getPageTag())) {
							PassportPingback.sendPingback("");
						} else if ("PhoneVerifyQRCodeUI".equals(getPageTag())) {
							PassportPingback.sendPingback("");
						}
					}
					// Closes the host activity once login succeeds.
					finishActivity();
				}
			}

			@Override
			public void onNetworkError() {
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				} else {
					liteActivity.dismissLoadingDialog();
					PassportPingback.sendEvent("",getRpage());
					ToastUtils.showToastRes(liteActivity, R.string.psdk_tips_network_fail_and_try);
				}
			}

			@Override
			public void onFailure(String aCode, String aMessage) {
				if (!LoginByQRCodeDialog.this.isAdded()) {
					return;
				}
				liteActivity.dismissLoadingDialog();
				// Reports the error code, then shows the server message together with that code.
				PassportPingback.sendPsprtEvent(getRpage(), aCode);
				ConfirmDialog.showInfoDialog(liteActivity, aMessage, aCode,getRpage());
			}
		});
	}

	@Override
	public void showLoading() {
		liteActivity.showLoading((String)null);
	}

	@Override
	public void hideLoading() {
		liteActivity.dismissLoadingDialog();
	}

	protected void onCloseClicked() {
		finishActivity();
	}

	private String getPageTag() {
		return "LoginByQRCodeUI";
	}

    private String getRpage() {
        return "";
    }

    protected int getQrLoginType() {
        // Subclasses can override this value. It picks the account type in loadQrCode and goes
        // into the QR image URL.
        return 0;
    }
}
