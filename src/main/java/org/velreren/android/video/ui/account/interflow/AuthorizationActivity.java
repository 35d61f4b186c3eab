/*
 * Shows a confirm-or-cancel authorization page whose behavior depends on the type carried by an
 * AuthorizationCall in the launch intent; without a call, or with an unknown type, the activity
 * finishes at once. Types 0, 1 and 2 confirm through the passport module: one module request
 * returns a token, and a second module request uses it to log in. Type 3 fetches an opt key and
 * passes it to the calling package through InterflowTokenHelper. Type 4 returns a stored,
 * refreshed or newly fetched access token as the activity result. The title back arrow, the back
 * key and the cancel button all call notifyCancel, and each type sends its own pingbacks under the
 * tag from getPageTag.
 */
package org.velreren.android.video.ui.account.interflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passport.cache.PreferenceUtils;
import com.iqiyi.psdk.login.PsdkResources;
import com.iqiyi.passportsdk.helper.ApiListener;
import com.iqiyi.passportsdk.interflow.InterflowTokenHelper;
import com.iqiyi.passportsdk.interflow.callback.InterflowCallback;
import com.iqiyi.passportsdk.interflow.caller.InterflowEntry;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.DeviceAgentParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.CustomDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import psdk.view.PDV;
import psdk.view.PTB;

/*
 * 授权页面
 */
public class AuthorizationActivity extends AnimatableBaseActivity implements View.OnClickListener {

	/**
	 * Type read from the AuthorizationCall. onCreate, the click and key handlers, the pingbacks
	 * and getPageTag all branch on it.
	 */
	private int loginType;
	private PDV avatarView;
	private TextView nameView;
	/**
	 * Package named by the call; notifyCancel sends it to the passport module.
	 */
	private String packageName;
	private static final String PAGE_AUTHORIZATIONUI = "authorization_login";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Parcelable parcelable = NetworkUtils.getParcelableExtra(getIntent(), "INTENT_LOGINCALL");
		// A missing or foreign parcelable ends the activity without showing a page.
		if(parcelable instanceof AuthorizationCall)
		{
			AuthorizationCall Authorization = (AuthorizationCall) parcelable;
			loginType = Authorization.type;
			packageName = Authorization.packageName;
			// Every branch that stays open calls initViews first, because avatarView and nameView
			// are set only there.
			if(loginType == 1)
			{
				initViews();
				avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_phone);
				nameView.setText(PsdkResources.Strings.psdk_login_authorization_phoneweb);
			}
			else if (loginType == 2 || loginType == 0)
			{
				initViews();
				setLoginIcon();
				nameView.setText(PsdkResources.Strings.psdk_login_authorization_newdevice);
				String title = Authorization.message;
				// A non-empty message is shown in a titled dialog, and dismissing that dialog
				// closes the whole page.
				if (title != null && title.length() > 0) {
					ConfirmDialog.showTitledDialog(this, getString(PsdkResources.Strings.psdk_frequent_operation_tip), title, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				}
			}
			else if (loginType == 3)
			{
				ApplicationInfo applicationInfo = null;
				String packageName = Authorization.packageName;
				try {
					// The caller must be installed on this device. If the lookup fails,
					// applicationInfo stays null and the page finishes.
					applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					LogBuffer.logFormat("AccountBaseActivity", "getPackageManager().getApplicationInfo:%s", e.getMessage());
				}

				if (applicationInfo != null)
				{
					CharSequence appName = applicationInfo.loadLabel(getPackageManager());
					CallerInfo interflowIcon = InterflowEntry.getCallerInfo(packageName);
					Uri uri = null;
					// The icon URL registered for the caller in InterflowEntry is used first;
					// without a non-empty URL the phone drawable is shown.
					if (interflowIcon != null && !TextUtils.isEmpty(interflowIcon.iconUrl)) {
						uri = Uri.parse(interflowIcon.iconUrl);
					}
					initViews();
					if (uri != null) {
						avatarView.setImageURI(uri);
					} else {
						avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_phone);
					}
					nameView.setText(appName);
				} else {
					finish();
				}
			}
			else if (loginType == 4) {
				initViews();
				// Type 4 sends its page-show pingback here, once; types 0 and 3 send theirs from
				// onStart.
				PassportPingback.sendPageShow(getPageTag());
				String name = Authorization.name;
				String avatarUrl = Authorization.avatarUrl;
				if (!TextUtils.isEmpty(name)) {
					nameView.setText(name);

				}
				if (!TextUtils.isEmpty(avatarUrl)) {
					avatarView.setImageURI(Uri.parse(avatarUrl));
				} else {
					avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_phone);
				}

			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Picks the device icon from the agent info held by MdeviceState: group 2 gives the TV icon,
	 * group 3 the PC icon, and any other group or no info gives the phone icon. The info is
	 * cleared after use, so a later page with no new info falls back to the phone icon.
	 */
	private void setLoginIcon() {
		DeviceAgentParser.AgentInfo agentInfo = MdeviceState.getInstance().getAgentInfo();
		if (agentInfo != null) {
			int androidGroup = agentInfo.agentGroup;
			switch (androidGroup) {
				case 2:
					avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_tv);
					break;
				case 3:
					avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_pc);
					break;
				default:
					avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_phone);
					break;
			}
			MdeviceState.getInstance().setAgentInfo(null);
		} else {
			avatarView.setImageResource(PsdkResources.Drawable.psdk_login_authorization_phone);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the page becomes visible, so these types can send more than one
		// page-show pingback.
		if (loginType == 0 || 3 == loginType)
			PassportPingback.sendPageShow(getPageTag());
	}

	/**
	 * Must run before any use of avatarView or nameView; it sets the content view, the back arrow,
	 * both button listeners and the theme.
	 */
	private void initViews() {
		setContentView(PsdkResources.Layout.psdk_authorization);

		PTB titleUI = findViewById(PsdkResources.Id.phoneTitleLayout);
		TextView leftbackImgView = titleUI.getLeftBackImgView();
		leftbackImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		findViewById(PsdkResources.Id.tv_authorization_ok).setOnClickListener(this);
		findViewById(PsdkResources.Id.tv_authorization_cancel).setOnClickListener(this);
		avatarView = findViewById(PsdkResources.Id.iv_icon_authorization);
		nameView = findViewById(PsdkResources.Id.tv_authorization_name);
		ThemeHelper.refreshActivity(this);
	}

	/**
	 * Title-bar back arrow: notifies cancel, sends the caller a null interflow token for type 3,
	 * logs the back pingback for the type, then finishes.
	 */
	private void handleBack() {
		notifyCancel();
		if(loginType==3)
		{
			InterflowTokenHelper.sendInterflowToken(AuthorizationActivity.this, null);
		}
		if (loginType == 0 || 3 == loginType)
			PassportPingback.sendClickPingback("psprt_back", getPageTag());
		else if (loginType == 4)
			PassportPingback.sendClickPingback("lottery_back", getPageTag());
		finish();

	}

	public void onClick(View v) {
		int id = v.getId();

		if (id == PsdkResources.Id.tv_authorization_cancel)
		{
			notifyCancel();
			// Type 3 tells the calling package there is no token; types 0 and 4 only log their
			// cancel pingbacks.
			if(loginType == 3){
				InterflowTokenHelper.sendInterflowToken(AuthorizationActivity.this, null);
			}else if (loginType == 0) {
				PassportPingback.sendClickPingback("psprt_cncl", getPageTag());
			} else if (loginType == 4) {
				PassportPingback.sendClickPingback("lottery_no", getPageTag());
			}
			finish();
		}
		else if (id == PsdkResources.Id.tv_authorization_ok)
		{
			// OK branches by type: 3 fetches an opt key, 4 returns an access token, and 0, 1 and 2
			// go through the module confirmation.
			if (loginType == 0) {
				PassportPingback.sendClickPingback("qr_login_confirm", getPageTag());
			}
			if (loginType==3){
				PassportPingback.sendClickPingback("sso_login_btn", getPageTag());
				startInterflowAuth();

			}
			else if (loginType == 4) {
				PassportPingback.sendClickPingback("lottery_yes", getPageTag());
				requestLoginToken();
			} else
				confirmAuthorization();
		}
	}

	private void requestLoginToken() {
		showLoading(getString(PsdkResources.Strings.psdk_loading_login));
		String refreshToken = PreferenceUtils.getString("passport_refresh_token", "", "com.iqiyi.passportsdk.SharedPreferences");

		// If the stored token is expired, a non-empty refresh token is used to refresh it;
		// otherwise a new token is fetched. If it is not expired, a non-empty stored access token
		// is returned at once; otherwise a new one is fetched.
		if (isAccessTokenExpired()) {
			if (!TextUtils.isEmpty(refreshToken)) {
				LogBuffer.log("AccountBaseActivity", "refreshToken  is useful ,so refresh it");
				refreshToken(refreshToken);
			} else {
				LogBuffer.log("AccountBaseActivity", "request token default");
				requestNewToken();
			}
		} else {
			String accessToken = PreferenceUtils.getString("passport_access_token", "", "com.iqiyi.passportsdk.SharedPreferences");
			if (!TextUtils.isEmpty(accessToken)) {
				LogBuffer.log("AccountBaseActivity", "accessToken is useful ,so return now");
				finishWithToken(accessToken);
			} else {
				LogBuffer.log("AccountBaseActivity", "accessToken is no use ,so request it");
				requestNewToken();
			}
		}
	}

	private void requestNewToken() {
		PassportAccountApi.fetchAccessToken(new TokenCallback());
	}

	private void refreshToken(String refreshToken) {
		PassportAccountApi.refreshAccessToken(refreshToken, new TokenCallback());
	}

	private void finishWithToken(String accessToken) {
		dismissLoadingDialog();
		ToastUtils.showToastRes(AuthorizationActivity.this, PsdkResources.Strings.psdk_auth_ok);
		Intent data = new Intent();
		data.putExtra("token", accessToken);
		setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * Shared by fetch and refresh. On success it returns the token and finishes; on failure it
	 * only dismisses the loading dialog and leaves the page open for another try.
	 */
	class TokenCallback implements ApiListener<String> {

		@Override
		public void onSuccess(String token) {
			finishWithToken(token);
		}

		@Override
		public void onFailed(String code, String msg) {
			dismissLoadingDialog();
			ConfirmDialog.showErrorDialog(AuthorizationActivity.this, msg, null);
		}

		@Override
		public void onNetworkError() {
			dismissLoadingDialog();
			ToastUtils.showToastRes(AuthorizationActivity.this, PsdkResources.Strings.psdk_tips_network_fail_and_try);
		}
	}

	private boolean isAccessTokenExpired() {
		// expires is compared as seconds against a millisecond difference, hence the factor 1000.
		// For example, with a save time of 1,000,000 ms and expires of 3600, the token counts as
		// expired once the current time passes 4,600,000 ms. When neither value is stored both
		// read 0, so any positive current time reports expired.
		long expires = PreferenceUtils.getLong("passport_expires_in", 0, "com.iqiyi.passportsdk.SharedPreferences");
		long passportSaveTime = PreferenceUtils.getLong("passport_save_time", 0, "com.iqiyi.passportsdk.SharedPreferences");
		long currentTime = System.currentTimeMillis();

		boolean value = false;
		if ((currentTime - passportSaveTime) > (expires * 1000L)) {
			value = true;
		}
		LogBuffer.log("AccountBaseActivity", "value is : " + value);
		return value;
	}

	private void confirmAuthorization() {
		sendAuthorizationResult(-1);
	}

	/**
	 * The value from onSuccess is cast to String, so the module must answer with a token string;
	 * that token is then used to log in.
	 */
	private void sendAuthorizationResult(int result) {
		Bundle bundle = new Bundle();
		bundle.putInt("resultCode", result);
		ICommunication<PassportExBean> manager = ModuleManager.getInstance().getPassportModule();
		PassportExBean haveUserInfoBean = PassportExBean.obtain(219);
		haveUserInfoBean.extras = bundle;
		manager.sendDataToModule(haveUserInfoBean, new org.velreren.video.module.icommunication.Callback<Object>() {

			@Override
			public void onSuccess(Object o) {
				loginWithToken((String) o);
			}
		});
	}

	private void loginWithToken(String token) {
		showLoading(getString(PsdkResources.Strings.psdk_loading_login));
		Bundle bundle = new Bundle();
		bundle.putString("token", token);
		ICommunication<PassportExBean> manager = ModuleManager.getInstance().getPassportModule();
		PassportExBean haveUserInfoBean = PassportExBean.obtain(216);
		haveUserInfoBean.extras = bundle;
		manager.sendDataToModule(haveUserInfoBean, new org.velreren.video.module.icommunication.Callback<Object>() {

			@Override
			public void onSuccess(Object loginResponse) {
				// Skips UI work when the activity is already closing, since the callback can
				// arrive after finish.
				if (isFinishing()) return;

				dismissLoadingDialog();
				ToastUtils.showToastRes(AuthorizationActivity.this, PsdkResources.Strings.psdk_auth_ok);
				// the account page opens the authorized web page (type 1) on RESULT_OK
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFail(Object data) {
				if (isFinishing()) return;

				dismissLoadingDialog();
				// A String failure becomes the message of a dialog that a touch outside cannot
				// cancel; any other failure value shows the network-failure toast.
				if (data instanceof String) {
					new CustomDialog.Builder(AuthorizationActivity.this)
							.setMessage((String) data)
							.setPositiveButton(PsdkResources.Strings.psdk_btn_OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show().setCanceledOnTouchOutside(false);
				} else {
					ToastUtils.showToastRes(AuthorizationActivity.this, PsdkResources.Strings.psdk_tips_network_fail_and_try);
				}
			}
		});
	}

	/**
	 * Hardware back notifies cancel for every type. Type 3 then sends a null token, finishes and
	 * consumes the key; the other types only send their pingback and pass the key to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			notifyCancel();
			if (loginType == 0 || 3 == loginType)
				PassportPingback.sendClickPingback("psprt_back", getPageTag());
			if(loginType == 3){
				InterflowTokenHelper.sendInterflowToken(AuthorizationActivity.this, null);
				finish();
				return true;
			}else if (loginType == 4) {
				PassportPingback.sendClickPingback("lottery_back", getPageTag());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the AuthorizationCall held by LoginManager when the page is destroyed, whichever
		// way it closed.
		LoginManager.getInstance().setAuthorizationCall(null);
	}


	private void startInterflowAuth() {
		showLoading(getString(PsdkResources.Strings.psdk_loading_wait));
		// On success the opt key goes to the calling package and the page closes. On failure a
		// toast is shown and the page stays open, so OK can be pressed again.
		InterflowTokenHelper.fetchOptKey(new InterflowCallback() {
			@Override
			public void onSuccess(String optKey) {
				dismissLoadingDialog();
				InterflowTokenHelper.sendInterflowToken(AuthorizationActivity.this,optKey);
				finish();
			}

			@Override
			public void onFail() {
				dismissLoadingDialog();
				ToastUtils.showToast(AuthorizationActivity.this, AuthorizationActivity.this.getString(PsdkResources.Strings.psdk_auth_err));
			}
		});
	}
	@Override
	public String getPageTag() {
		if (loginType == 0) {
			return "qr_login_confirm";
		} else if (loginType == 3) {
			return "sso_login";
		} else if (loginType == 4) {
			return "lottery_accredit";
		}
		return PAGE_AUTHORIZATIONUI;
	}

	/**
	 * Sends message 317 with the caller package in its loginToken field, with no callback, so
	 * nothing waits for an answer.
	 */
	private void notifyCancel() {
		ICommunication<PassportExBean> manager =
				ModuleManager.getInstance().getPassportModule();
		PassportExBean notifyData = PassportExBean.obtain(317);
		notifyData.loginToken = packageName;
		manager.sendDataToModule(notifyData);

	}
}
