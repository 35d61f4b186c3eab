/*
 * Lets the user type a nickname, checks its length, and sends it to the account API. On success it
 * writes the name into the cached user info and opens the next missing profile step. A
 * NicknameInputHelper owns the edit text, counter, clear button and used-name tip; onCreateDialog
 * assigns those views to it before initEditText runs. Text reported through onNicknameChanged is
 * kept as a draft in LoginManager, so a rebuilt dialog starts from the last typed text. The
 * helper's enabled state marks a successful save: closing afterwards finishes the host activity,
 * while closing before one opens DefaultInfoDialog.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import com.iqiyi.passport.util.PBUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.account.selfinfo.NicknameInputHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.base.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteBaseDialog;
import org.velreren.android.video.ui.account.api.PassportAccountApi;

public class SingleNicknameDialog extends LiteBaseDialog implements EditInfoCallback {
    /**
     * Created in onCreateDialog. Its public view fields are filled in there and read by the
     * listeners and callbacks below.
     */
    private NicknameInputHelper nicknamePresenter;
    private TextView saveButton, titleView;
    private ImageView closeButton;
    private View contentView;

    /**
     * No arguments are needed, because the draft lives in LoginManager and is read when the view
     * is built.
     */
    public static void showDialog(FragmentActivity activity) {
        SingleNicknameDialog singleNicknameDialog = new SingleNicknameDialog();
        singleNicknameDialog.show(activity.getSupportFragmentManager(), "LiteSingleNicknameUI");
    }

    private View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_single_nickname, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);
        // A non-empty "title" extra on the host activity's intent replaces the layout title.
        String title = NetworkUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        saveButton = (TextView) contentView.findViewById(R.id.psdk_half_info_save);
        saveButton.setOnClickListener(saveClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClose();
                PassportPingback.sendEvent("psprt_close", "psprt_embed_nkname");
            }
        });
        // The helper gets this dialog as its callback. Its four views are assigned before
        // initEditText is called.
        nicknamePresenter = new NicknameInputHelper(activity, this);
        nicknamePresenter.countText = (TextView) contentView.findViewById(R.id.psdk_half_info_edit_count);
        nicknamePresenter.clearButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_edit_delete);
        nicknamePresenter.tipText = (TextView) contentView.findViewById(R.id.psdk_half_info_nickname_already_used);
        nicknamePresenter.nameEditText = (EditText) contentView.findViewById(R.id.psdk_half_info_edit_name);

        // Restores the draft saved by onNicknameChanged and puts the cursor at the end.
        String orig = LoginManager.getInstance().getNickname();
        if (!PBUtils.isNullOrEmpty(orig)) {
            nicknamePresenter.nameEditText.setText(orig);
            nicknamePresenter.nameEditText.setSelection(nicknamePresenter.nameEditText.length());
        }
        nicknamePresenter.initEditText();
        nicknamePresenter.nameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener only records the tap; text handling stays with the helper.
                PassportPingback.sendEvent("psprt_nkname", "psprt_embed_nkname");
            }
        });
        nicknamePresenter.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the text and hides both the clear button and the counter at
                // once.
                nicknamePresenter.nameEditText.setText("");
                nicknamePresenter.clearButton.setVisibility(View.INVISIBLE);
                nicknamePresenter.countText.setVisibility(View.INVISIBLE);
            }
        });

        PassportPingback.sendPingback("psprt_embed_nkname");
        return createDialog(contentView);
    }
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The variable is final so the response callback can store this exact text later.
            final String nickname = nicknamePresenter.nameEditText.getText().toString();
            // nickname length must be between 4 and 30
            int num = NetworkUtils.countChars(nickname);
            boolean isLegal = true;
            // Example: a count of 3 or 31 shows the toast and returns before any request; a count
            // from 4 through 30 goes ahead. How characters are counted is up to
            // NetworkUtils.countChars.
            if (num < 4 || num > 30) {
                isLegal = false;
                ToastUtils.showToastRes(activity, R.string.psdk_half_info_nickname_must_be_legal);
            }

            if (!isLegal) {
                return;
            }

            // Loading disables save until one of the callbacks runs hideLoading.
            showLoading();
            PassportAccountApi.sendVerifiedRequest(nickname, "", "", "", "", "", new ResultCallback<String>(){
                @Override
                public void onSuccess(String response) {
                    // The answer can arrive after the dialog has left its activity; in that case
                    // nothing is touched.
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();

                    boolean isSuc = false;
                    // Only the exact reply "success" counts. Enabling the helper marks the save as
                    // done, which confirmClose checks.
                    if (!TextUtils.isEmpty(response) && "success".equals(response)) {
                        nicknamePresenter.setEnabled(true);
                        isSuc = true;
                    }
                    if (isSuc) {
                        UserInfo userInfo = PassportCore.getUserInfo();
                        // The saved name goes into the cached login response before the user info
                        // is handed back to PassportCore.
                        userInfo.getLoginResponse().nickname = nickname;
                        PassportCore.updateUserInfo(userInfo);
                        ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_success);
                        routeAfterSave();
                    } else {
                        // Failures are told apart in order. P00600 shows the used-name tip, and
                        // P00181 shows the text after '#' (P00181#Too long shows Too long). A null
                        // or empty reply shows the generic failure toast, and anything else is
                        // shown as it is.
                        if ("P00600".equals(response)) {
                            nicknamePresenter.tipText.setVisibility(View.VISIBLE);
                        } else if (response != null && response.startsWith("P00181")) {
                            // the text after '#' is shown to the user
                            int dividerIndex = response.indexOf('#');
                            ConfirmDialog.showErrorDialog(activity, response.substring(dividerIndex + 1), null);
                        } else if (TextUtils.isEmpty(response)) {
                            ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_failed);
                        } else {
                            ToastUtils.showToast(activity, response);
                        }
                    }
                }

                @Override
                public void onFailed(Object failObj) {
                    if (!isAdded()){
                        return;
                    }
                    hideLoading();
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }

            });


            // The event is sent as soon as the request is started, before any answer arrives.
            PassportPingback.sendEvent("psprt_nkname_ok", "psprt_embed_nkname");
        }
    };

    /**
     * Same order as the avatar step: the isPaopaoEnabled case finishes with success, then a
     * missing gender, then a missing birthday. Otherwise the host activity finishes.
     */
    private void routeAfterSave() {
        PassportPrefs.setNeedEditNickname(false);
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.isPaopaoEnabled()) {
            finishWithSuccess();
        } else if (PassportPrefs.needEditGender()) {
            dismiss();
            GenderSelectDialog.showDialog((FragmentActivity) activity);
        } else if (PassportPrefs.needEditBirthday()) {
            dismiss();
            LiteBirthDialog.showDialog((FragmentActivity) activity);
        } else {
            finishActivity();
        }
    }

    private void confirmClose() {
        // Enabled means a save already succeeded, so the flow simply ends. Otherwise this dialog
        // is replaced by DefaultInfoDialog with code 201.
        if (nicknamePresenter.getEnabled()) {
            finishActivity();
        } else {
            dismiss();
            DefaultInfoDialog.showDialog(activity, 201);
        }
    }

    @Override
    public void showLoading() {
        saveButton.setEnabled(false);
        activity.showLoading(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoadingDialog();
    }

    @Override
    public void onCancel() {
        // Cancel makes the same choice as the close button.
        confirmClose();
    }

    @Override
    public void onNicknameChanged(String typed) {
        // The typed argument is ignored and the field is read directly, which is why
        // onAvatarUploaded can pass null. Storing the draft here is what lets onCreateDialog
        // restore it.
        String nickname = nicknamePresenter.nameEditText.getText().toString();
        LoginManager.getInstance().setNickname(nickname);
        boolean nameNotNull = !TextUtils.isEmpty(nickname);
        // Save is enabled for any non-empty text; the length rule is checked only on the tap.
        saveButton.setEnabled(nameNotNull);
    }

    @Override
    public void onAvatarSelected(String iconLocalPath) {

    }

    @Override
    public void navigateAfterSave() {

    }

    @Override
    public void onAvatarUploaded(String icon) {
        // Re-runs the change handling to refresh the stored draft and the save button.
        onNicknameChanged(null);
    }

    @Override
    public void onAvatarUrlChanged(String icon) {

    }

}
