/*
 * Phone-and-password login dialog that sets the inherited input dialog's field up for numeric
 * phone entry.
 */
package com.iqiyi.pui.lite;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

import org.velreren.android.video.ui.account.R;

//手机号密码登录界面
public class LitePhonePwdLoginDialog extends LiteInputBaseDialog {

	public static void show(FragmentActivity activity) {
		LitePhonePwdLoginDialog ui = new LitePhonePwdLoginDialog();
		ui.show(activity.getSupportFragmentManager(),"LitePhonePwdLoginUI");
	}

	@Override
	protected void configureInput(EditText input) {
		input.setHint(liteActivity.getString(R.string.psdk_please_enter_phone_hint));
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected String getPageTag() {
		return "LitePhonePwdLoginUI";
	}
}
