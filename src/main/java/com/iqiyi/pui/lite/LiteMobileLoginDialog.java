/*
 * Shows the one-key mobile login sheet with the last account name and the carrier protocol text.
 * From there the user can log in, switch account, close, or use fingerprint login when it is
 * enabled. onCreateDialog wires the buttons, binds and fills the views, and sets the login mode to
 * 2. It then sends the verify-flow request with that mode and the stored account, and builds the
 * bottom dialog. Submit hands off to the inherited source's mobileLogin.
 */
package com.iqiyi.pui.lite;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog2.ThemeHelper;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

//一键登录用户界面
public class LiteMobileLoginDialog extends LiteBaseDialog implements View.OnClickListener{

	/**
	 * Filled by showLastLoginName with the stored user name.
	 */
	private TextView reloginNameText;
	/**
	 * Receives the carrier protocol text through PassportHelper.
	 */
	private TextView protocolText;

	private View rootView;

	public static void show(FragmentActivity activity) {
		LiteMobileLoginDialog ui = new LiteMobileLoginDialog();
		ui.show(activity.getSupportFragmentManager(),"LiteMobileLoginUI");
	}

	protected View inflateContentView() {
		return View.inflate(liteActivity, R.layout.psdk_lite_login_mobile, null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		rootView = inflateContentView();

		rootView.findViewById(R.id.iv_close)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClicked();
			}
		});
		ThemeHelper.refreshView(rootView);

		TextView titleText = rootView.findViewById(R.id.tv_title);
		TextView changeAccountText = rootView.findViewById(R.id.psdk_change_left_tv);
		changeAccountText.setOnClickListener(this);

		// With fingerprint login, the left slot becomes fingerprint login, and change-account
		// moves to the middle slot with its divider. Both branches replace the listener set just
		// above.
		if(isFingerprintEnabled()) {
			changeAccountText.setText(getString(R.string.psdk_login_by_finger));
			changeAccountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PassportPingback.sendEvent("", getRpage());
					startFingerprintLogin(liteActivity);
				}
			});
			TextView changeAccountText2 = rootView.findViewById(R.id.psdk_change_middle_tv);
			View middleLineView = rootView.findViewById(R.id.psdk_change_middle_line);
			changeAccountText2.setVisibility(View.VISIBLE);
			changeAccountText2.setText(getString(R.string.psdk_change_account));
			middleLineView.setVisibility(View.VISIBLE);
			changeAccountText2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onChangeAccountClick();
				}
			});
			showFingerprintTip(liteActivity);
		} else {
			changeAccountText.setText(getString(R.string.psdk_change_account));
			changeAccountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onChangeAccountClick();
				}
			});
		}

		// A non-empty title extra on the launching intent overrides the layout's title.
		String customtitle = NetworkUtils.getStringExtra(liteActivity.getIntent(), "title");
		if (!TextUtils.isEmpty(customtitle)) {
			titleText.setText(customtitle);
		}

		// bindViews must run first, since showLastLoginName writes into the views it looks up.
		bindViews();
		showLastLoginName();

		// The mode is set before it is read back, so the verify flow below is sent with mode 2.
		LoginManager.getInstance().setLoginMode(2);

		PassportPingback.sendPingback(getRpage());
		int loginType = LoginManager.getInstance().getLoginMode();
		String userId = LoginManager.getInstance().getAccount();
		PassportCore.getCore().getNetApi().sendVerifyFlow(liteActivity, loginType, userId, 0, null,null);

		return createBottomDialog(rootView);
	}

	private void bindViews() {
		reloginNameText = rootView.findViewById(R.id.tv_relogin_name);
		TextView loginButton = rootView.findViewById(R.id.tv_submit);
		protocolText = rootView.findViewById(R.id.psdk_tv_protocol);
		loginButton.setOnClickListener(this);
		loginButton.setEnabled(true);
	}

	/**
	 * Reports the click and the current login mode, opens the SMS dialog, then dismisses this one.
	 */
	protected void onChangeAccountClick() {
		PassportPingback.sendEvent("",getRpage());
		reportLoginType();
		LiteSmsLoginDialog.showDialog(liteActivity);
		dismiss();
	}

	private void reportLoginType() {
		PassportPingback.sendEvent(String.valueOf(LoginManager.getInstance().getLoginMode()), "");
	}

	/**
	 * Only the submit button is handled here; the change-account and fingerprint buttons use their
	 * own listeners.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_submit) {
			PassportPingback.sendQuickLoginClick(0);
			source.mobileLogin(liteActivity);
		}
	}

	protected void showLastLoginName() {
		String name = LoginManager.getInstance().getUserName();
		reloginNameText.setText(name);
		setProtocolText();
	}

	private void setProtocolText() {
		PassportHelper.setOperatorProtocolText(liteActivity, protocolText);
	}

	@Override
	public void showLoading() {
		liteActivity.showLoading(liteActivity.getString(R.string.psdk_loading_login));
	}

	@Override
	public void hideLoading() {
		liteActivity.dismissLoadingDialog();
	}

	/**
	 * Reports the close, finishes the host activity, then reports the login mode.
	 */
	protected void onCloseClicked() {
		PassportPingback.sendQuickLoginClick(1);
		finishActivity();
		reportLoginType();
	}

    /**
     * Fixed value for this dialog; subclasses can override it.
     */
    protected int getLoginType() {
        return 4;
    }

	protected String getRpage(){
		return "";
	}
}
