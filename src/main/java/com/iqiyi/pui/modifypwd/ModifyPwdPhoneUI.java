/*
 * Phone verification step of the password change. When the account has both a bound mobile and an
 * area code, the input row is hidden, a masked number is shown, and the bound number is used.
 * Otherwise the inherited phone input supplies the number. The submit button opens the
 * inspect-safe page with the number and area code when the modify-password call type is 1, and
 * otherwise sends the SMS code through the base class. The inherited inspectFlag is read from the
 * previous page on first creation and from saved state after that.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.pui.phone.BasePhoneSmsUI;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/***
 * 设置密码验证手机号
 */
public class ModifyPwdPhoneUI extends BasePhoneSmsUI {
    private TextView phoneText;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_modify_pwd_verify_phone_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        // A fresh page reads the flag from the host's extra data; a recreated page reads what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            restoreInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }

        initViews();
        initRegion();
        PassportHelper.showKeyboard(phoneInput, hostActivity);
        initPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    private void restoreInspectFlag() {
        Object bundle = hostActivity.getExtraData();
        // Only a Bundle is read; other extra data, or a missing key, leaves the flag unchanged.
        if (bundle instanceof Bundle) {
            inspectFlag = ((Bundle)bundle).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneText = (TextView) rootView.findViewById(AccountResources.id.tv_modifypwd_phone);

        String phone = VipUtils.getMobile();
        String userAreaCode = VipUtils.getUserAreaCode();
        // Both mobile and area code must be bound before the input row is replaced by the masked
        // text; with either one missing, the input stays.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(userAreaCode)) {
            phoneText.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.GONE);
            regionText.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            rootView.findViewById(AccountResources.id.line_phone).setVisibility(View.GONE);
            String hint = String.format(getString(AccountResources.string.psdk_modify_pwd_phone_bind),
                    LoginUiHelper.maskPhone(userAreaCode, phone));
            // The formatted hint is rendered as HTML, so markup in the resource string takes
            // effect.
            phoneText.setText(Html.fromHtml(hint));

            // Enabled at once, since nothing needs typing when the bound number is used.
            submitButton.setEnabled(true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PassportPingback.sendEvent("get_sms", getRpage());
                // Call type 1 routes through the inspect-safe page; any other type sends the code
                // straight away.
                if (LoginHelper.getInstance().getModifyPwdCall().value == 1) {
                    PassportHelper.hideKeyboard(getActivity());
                    openInspectPage();
                } else {
                    resendSmsCode();
                }
            }
        });
    }

    private void openInspectPage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", getPhoneNumber());
        // areaCode is the inherited field as the base class set it, not the bound area code read
        // in initViews.
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getPageActionCode());
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * When phone and area code are both bound, the bound phone takes precedence over whatever the
     * base class reads from input.
     */
    @Override
    protected String getPhoneNumber() {
        String phone = VipUtils.getMobile();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(VipUtils.getUserAreaCode())) {
            return phone;
        }

        return super.getPhoneNumber();
    }

    @Override
    protected int getAreaType() {
        return 4;
    }

    @Override
    protected int getPageActionCode() {
        return 8;
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdPhoneUI";
    }

    @Override
    protected String getRpage() {
        return "al_findpwd_phone";
    }
}
