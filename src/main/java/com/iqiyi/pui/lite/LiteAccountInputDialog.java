/*
 * Pre-fills the inherited SMS login dialog's phone field with the last login account, shown
 * masked, and hands the real account back when the user submits without editing it. onSetupViews
 * stores both the real and the masked forms, and getPhoneText compares the field with the masked
 * form to decide which one to return. The report hooks send pingback events tagged with getRseat.
 */
package com.iqiyi.pui.lite;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.model.UserInfo;

public class LiteAccountInputDialog extends LiteSmsLoginDialog {

	/**
	 * Real account used for login: the secondary cookie value, or the current user's uid when that
	 * value is null or empty.
	 */
	private String lastLoginAccount;
	/**
	 * Masked form written into the field; getPhoneText treats input equal to it as unedited.
	 */
	private String displayedAccount;

	public static void show(FragmentActivity activity) {
		LiteAccountInputDialog ui = new LiteAccountInputDialog();
		ui.show(activity.getSupportFragmentManager(), "");
	}

	public static void showWithArguments(FragmentActivity activity, Bundle arguments) {
		LiteAccountInputDialog ui = new LiteAccountInputDialog();
		ui.setArguments(arguments);
		ui.show(activity.getSupportFragmentManager(), "");
	}

	@Override
	protected void onSetupViews() {
		lastLoginAccount = VipUtils.getCookieSecondary();
        UserInfo info = PassportCore.getUserInfo();
        if (PBUtils.isNullOrEmpty(lastLoginAccount)) {
            lastLoginAccount = info.getUid();
        }
		displayedAccount = LoginUiHelper.maskPhone("", lastLoginAccount);
		phoneInput.setText(displayedAccount);
		// Places the cursor after the masked text, so typing appends to it.
		phoneInput.setSelection(displayedAccount.length());
	}

    @Override
    public String getPhoneText() {
        String result = phoneInput.getText().toString();
        // 输入框仍是掩码显示的账号时，返回真实账号
        if (!PBUtils.isNullOrEmpty(result)
                && result.contains("")
                && result.equals(displayedAccount)
                ) {
            result = lastLoginAccount;
        } else {
            // Edited input goes through the parent's normal phone extraction.
            result = super.getPhoneText();
        }

        return result;
    }

    @Override
    public void reportPageShow() {
        PingbackBase.sendEvent("", getRseat());
    }

    @Override
    public void reportSubmitClick() {
        PingbackBase.sendEvent("", getRseat());
    }

    @Override
    public void reportFailure() {
        PingbackBase.sendEvent("", getRseat());
    }

    @Override
    public void reportCodeSent() {
        PingbackBase.sendPingback("");
    }

    @Override
    public String getRseat() {
        return "";
    }
}
