/*
 * A login page where the user picks a region, types a phone number and enters a password; the base
 * phone-login fragment supplies the password field, its clear view and the login button. Two text
 * watchers keep the clear buttons in step with their fields and enable login only when the
 * password is non-empty and the number passes isPhoneValid for the current area code. The region
 * chooser opens an area-code list for a result, and the chosen code and name replace the current
 * ones and are saved for the next visit. The base class reads the number, area code and region
 * name through the overridden getters.
 */
package com.iqiyi.pui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * 通过手机号输入密码登录
 */
public class LoginByPhoneUI extends BasePhoneLoginFragment {
    private EditText phoneEdit;
    private ImageView clearButton;
    private TextView regionText;
    /**
     * Set by initRegion and replaced by a region result; isPhoneValid switches on it.
     */
    private String areaCode;
    /**
     * True while the password field is non-empty; only the password watcher changes it.
     */
    private boolean hasInput;

    @Override
    protected int getLayoutId() {

        LoginManager.getInstance().setPageName(getPageName());
        return AccountResources.layout.psdk_login_phone;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPhoneViews();
        // Must follow initPhoneViews, which finds regionText before initRegion writes to it.
        initRegion();
        ImageView logoImageView = (ImageView) this.view.findViewById(AccountResources.id.iv_icon_logo);
        Drawable logoDrawable = PassportCore.getUiConfig().getLogoDrawable();
        logoImageView.setImageDrawable(logoDrawable);
        ThemeHelper.fadeInOnFirstChange(logoImageView);
        initLoginViews();
    }

    public void initPhoneViews() {
        regionText = (TextView) view.findViewById(AccountResources.id.phone_my_account_region_choice);
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("psprt_region", getRpage());
                PassportHelper.hideKeyboard(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                // Request code 0 is the one onActivityResult matches to read the chosen region.
                intent.putExtra("KEY_AREA_TYPE", 1);
                startActivityForResult(intent, 0);
            }
        });
        clearButton = (ImageView) view.findViewById(AccountResources.id.img_delete_t);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and disables
                // login.
                phoneEdit.setText(null);
            }
        });
        TextView protocolText = (TextView) view.findViewById(AccountResources.id.psdk_tv_protocol);
        //设置协议
        LoginUiHelper.setProtocolText(activity, protocolText);
        phoneEdit = (EditText) view.findViewById(AccountResources.id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0){
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.GONE);
                }
                // For example, area code "86", eleven digits and a one-character password enable
                // the button.
                loginButton.setEnabled(hasInput && isPhoneValid());
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0){
                    passwordClearView.setVisibility(View.VISIBLE);
                }else{
                    passwordClearView.setVisibility(View.GONE);
                }
                // The visibility update above runs first, so a null text still hides the clear
                // view.
                if (s == null){
                    return;
                }
                String et = s.toString();
                if (et.length() == 0) {
                    hasInput = false;
                } else {
                    hasInput = true;
                }
                // Recomputed here too, so typing a password after a valid number enables login.
                loginButton.setEnabled(hasInput && isPhoneValid());
            }
        });
        refreshInputState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, input state is refreshed and the button is recomputed from
        // the current hasInput and area code.
        if (!hidden) {
            refreshInputState();
            updateLoginButton();
        }
    }

    /**
     * 验证手机号是否正确
     */
    private boolean isPhoneValid() {
        // A number passing the utility check is valid outright; otherwise length rules apply: "86"
        // needs 11 characters, "886" needs 10, any other code needs at least one. For example,
        // "44" with "123" is valid, while "86" with "1234" is not.
        if (phoneEdit.length() != 0 && PBUtils.isValidPhone(areaCode, phoneEdit.getText().toString())) {
            return true;
        }
        switch (areaCode) {
            case "86": {
                return phoneEdit.length() == 11;
            }
            case "886": {
                return phoneEdit.length() == 10;
            }
            default: {
                return phoneEdit.length() != 0;
            }
        }
    }

    /**
     * 初始化区域码
     */
    private void initRegion() {
        String savedAreaCode = DeviceUtils.getAreaCode();
        String savedRegion = DeviceUtils.getRegionName();
        // If either saved value is empty, the region text and code come from the client's Taiwan
        // mode, giving "886" or "86"; these defaults are not saved.
        if (TextUtils.isEmpty(savedAreaCode) || TextUtils.isEmpty(savedRegion)) {
            boolean isTaiwanLocation = PassportCore.getClient().isTaiwanMode();
            regionText.setText(isTaiwanLocation ? AccountResources.string.psdk_phone_my_setting_region_taiwan : AccountResources
                    .string.psdk_phone_my_setting_region_mainland);
            savedAreaCode = isTaiwanLocation ? "886" : "86";
        } else {
            regionText.setText(savedRegion);
        }
        // Reached from both branches, so the field always takes the saved or default code.
        areaCode = savedAreaCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 0 is read; a missing region leaves the current code
        // unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region region = data.getParcelableExtra("region");
            if (region != null) {
                areaCode = region.code;
                // The button is recomputed right after the code changes, so validity uses the new
                // code; the code and name are then saved for initRegion to restore next time.
                updateLoginButton();
                regionText.setText(region.name);
                DeviceUtils.saveAreaCode(areaCode);
                DeviceUtils.saveRegionName(region.name);
            }
        }
    }

    private void updateLoginButton() {
        setLoginEnabled(hasInput && isPhoneValid());
    }

    @Override
    protected String getAreaCode() {
        return areaCode;
    }

    @Override
    protected String getRegionName() {
        // Returns whatever the region text shows, including the default resource text.
        return regionText.getText().toString();
    }

    @Override
    protected String getPhoneNumber() {
        return phoneEdit.getText().toString();
    }

    @Override
    protected String getPageName() {
        return "LoginByPhoneUI";
    }

    @Override
    protected String getRpage() {
        return "account_login";
    }

    @Override
    protected Fragment getFragment() {
        return this;
    }
}
