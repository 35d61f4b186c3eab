/*
 * Half-screen dialog that asks for the user's gender and saves it. Checking a radio button sets
 * the gender string and enables save. Save sends the gender through PassportAccountApi and, on
 * success, writes it into the cached UserInfo, clears the gender pending flag and opens
 * LiteBirthDialog if birthday is still pending. showLoading and hideLoading disable the save
 * button while a request is in flight and re-enable it afterwards.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteBaseDialog;

import org.velreren.android.video.ui.account.api.PassportAccountApi;

public class GenderSelectDialog extends LiteBaseDialog {

    private TextView saveButton;
    private View contentView;
    private TextView titleView;
    private ImageView closeButton;
    private RadioGroup genderGroup;

    /**
     * Holds "-1" until a radio button is checked. The psdk_half_info_images_left option sets "1",
     * and any other checked id sets "0".
     */
    private String gender = "-1";

    public static void showDialog(FragmentActivity activity) {
        GenderSelectDialog fragment = new GenderSelectDialog();
        fragment.show(activity.getSupportFragmentManager(), "LiteGenderUI");
    }

    protected View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_gender_select, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);
        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        genderGroup = (RadioGroup) contentView.findViewById(R.id.psdk_half_info_gender_group);
        saveButton = (TextView) contentView.findViewById(R.id.psdk_half_info_save);

        titleView.setText(R.string.psdk_half_info_select_gender_title);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.psdk_half_info_images_left) {
                    gender = "1";
                } else {
                    gender = "0";
                }

                // Save becomes enabled on the first selection and stays enabled on later changes.
                saveButton.setEnabled(true);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();

                // Only the gender argument is filled in; the five other strings are empty.
                PassportAccountApi.sendVerifiedRequest("", gender, "", "", "", "", new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    public void handleResult(String code) {
                        // The result can arrive after the fragment is detached; returning here
                        // keeps it from touching the views or the activity.
                        if (!isAdded()) {
                            return;
                        }

                        hideLoading();

                        // On success the chosen gender is stored in the cached login response and
                        // saved before a toast and navigateAfterSave.
                        if (!TextUtils.isEmpty(code) && "success".equals(code)) {
                            UserInfo userInfo = PassportCore.getUserInfo();
                            userInfo.getLoginResponse().gender = gender;
                            PassportCore.saveUserInfo(userInfo);
                            ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_success);

                            navigateAfterSave();

                        } else if (code.startsWith("P00181")) {
                            int index = code.indexOf("#");
                            ConfirmDialog.showErrorDialog(activity, code.substring(index + 1), null);
                        } else {
                            // Any other code gets the generic failure toast, and save stays
                            // available for a retry.
                            ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_failed);
                        }
                    }

                    @Override
                    public void onFailure(Object data) {
                        if (!isAdded()) {
                            return;
                        }

                        hideLoading();
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });

                // The pingback is sent right after the request is started, before any result
                // arrives.
                PassportPingback.sendEvent("psprt_gend_ok", "psprt_embed_gend");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
                PassportPingback.sendEvent("psprt_close", "psprt_embed_gend");
            }
        });

        PassportPingback.sendPingback("psprt_embed_gend");

        return buildDialog(contentView);
    }

    private void navigateAfterSave() {
        // The gender flag is cleared before the birthday check, so the flow does not come back to
        // this dialog. The handover to LiteBirthDialog uses dismiss() rather than closeDialog().
        PassportPrefs.setGenderPending(false);

        if (PassportPrefs.isBirthdayPending()) {
            dismiss();
            LiteBirthDialog.showDialog((FragmentActivity) activity);
        } else {
            closeDialog();
        }
    }

    @Override
    public void showLoading() {
        // Disabling save while loading keeps a second request from being sent during the first.
        saveButton.setEnabled(false);
        activity.showLoading(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoadingDialog();
    }

    @Override
    protected void onBackPressed() {
        closeDialog();
    }

}
