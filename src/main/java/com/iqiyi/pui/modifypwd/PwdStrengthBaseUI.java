/*
 * Base for password-setting pages: it binds three strength bars and a tip text from rootView,
 * paints them for a strength level, and checks a password against character, length and
 * letter-digit rules. bindStrengthViews must run after rootView is set and before showStrength or
 * setStrength, since both write to the bound views.
 */
package com.iqiyi.pui.modifypwd;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.helper.PasswordStrength;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.page.PhoneBasePageFragment;
import org.velreren.android.video.ui.account.AccountResources;

public abstract class PwdStrengthBaseUI extends PhoneBasePageFragment {
    protected View strengthBar1;
    protected View strengthBar2;
    protected View strengthBar3;
    protected TextView strengthTips;

    public void bindStrengthViews() {
        strengthTips = rootView.findViewById(AccountResources.id.tv_strength_tips);
        strengthBar1 = rootView.findViewById(AccountResources.id.view1);
        strengthBar2 = rootView.findViewById(AccountResources.id.view2);
        strengthBar3 = rootView.findViewById(AccountResources.id.view3);
    }

    /**
     * Always updates the tip text along with the bars.
     */
    protected void showStrength(int strength) {
        setStrength(strength, true);
    }


    /**
     * Returns null when the password passes all three checks. Otherwise it returns the message for
     * the first failed check and sends that check's pingback. For example, a 25-character password
     * with valid characters fails the 8-to-20 length check, gets the second message and never
     * reaches the letter-and-digit check.
     */
    protected String validatePassword(String password) {
        if (!PasswordStrength.hasValidCharacters(password)) {
            String errortips = hostActivity.getString(AccountResources.string.psdk_phone_my_account_reg_phone_pwd_invalid);
            PassportPingback.sendEvent("psprt_mimabaohanwuxiaozifu", getRpage());
            return errortips;
        }

        if (!PasswordStrength.isLengthInRange(8, 20, password)) {
            String errortips = hostActivity.getString(AccountResources.string.psdk_phone_my_account_reg_phone_pwd_too_short);
            PassportPingback.sendEvent("psprt_mimachangduyingweibadaoershigezifu", getRpage());
            return errortips;
        }

        String errortips = null;
        if (!PasswordStrength.hasLetterAndDigit(password)) {
            errortips = hostActivity.getString(AccountResources.string.psdk_phone_my_account_reg_phone_pwd_hint);
            PassportPingback.sendEvent("psprt_mimayingweizimushuzizifuzhongdeliangzhong", getRpage());
            return errortips;
        } else {
            return errortips;
        }
    }

    /**
     * Bar n takes the normal drawable when n is at most the strength, and the plain drawable
     * otherwise. For example, 2 fills bars 1 and 2 and leaves bar 3 plain. Values outside 0 to 3
     * leave the bars and text untouched, and showText false leaves the tip text as it was.
     */
    protected void setStrength(int strength, boolean showText) {
        switch (strength) {
            case 0:
                strengthBar1.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength);
                strengthBar2.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength);
                strengthBar3.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength);
                if (showText) {
                    strengthTips.setText(AccountResources.string.psdk_phone_my_account_strenth0);
                }
                break;
            case 1:
                strengthBar1.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength);
                strengthBar3.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength);
                if (showText) {
                    strengthTips.setText(AccountResources.string.psdk_phone_my_account_strenth1);
                }
                break;
            case 2:
                strengthBar1.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength_normal);
                strengthBar3.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength);
                if (showText) {
                    strengthTips.setText(AccountResources.string.psdk_phone_my_account_strenth2);
                }
                break;
            case 3:
                strengthBar1.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength_normal);
                strengthBar2.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength_normal);
                strengthBar3.setBackgroundResource(AccountResources.drawable.psdk_shape_pwd_strength_normal);
                if (showText) {
                    strengthTips.setText(AccountResources.string.psdk_phone_my_account_strenth3);
                }
                break;
        }
    }
}
