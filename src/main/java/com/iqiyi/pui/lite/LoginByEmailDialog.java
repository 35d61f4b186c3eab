/*
 * Email variant of the password dialog: the account field takes an email address with its own
 * hint, and "LoginByEmailUI" serves as both the fragment tag and the pingback page name.
 */
package com.iqiyi.pui.lite;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

import org.velreren.android.video.ui.account.R;

//邮箱登录界面
public class LoginByEmailDialog extends LiteInputBaseDialog {

	public static void show(FragmentActivity activity) {
		LoginByEmailDialog ui = new LoginByEmailDialog();
		ui.show(activity.getSupportFragmentManager(), "LoginByEmailUI");
	}

	@Override
	protected void configureInput(EditText input) {
		input.setHint(liteActivity.getString(R.string.psdk_please_enter_email_hint));
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	@Override
	protected String getPageTag() {
		return "LoginByEmailUI";
	}
}
