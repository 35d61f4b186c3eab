/*
 * Half-screen dialog where the user sets a nickname and an avatar and saves them.
 * NicknameInputHelper drives the text field, counter, clear button and tip views. AvatarEditor
 * receives the avatar and nickname views and reports avatar results back through the
 * EditInfoCallback methods. The iconSaved flag and the nickname text together decide, in
 * onNicknameChanged, whether save is enabled, and the flag and avatar URL are kept across
 * re-creation in the instance-state Bundle. Save checks the length, sends the nickname through
 * PassportAccountApi, writes it into the cached UserInfo on success and continues through
 * navigateAfterSave. Closing without a successful save goes back to DefaultInfoDialog.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.avatar.AvatarEditor;
import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.avatar.EditInfoHelper;
import com.iqiyi.account.selfinfo.NicknameInputHelper;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.lite.LiteBaseDialog;

import org.velreren.android.video.ui.account.api.PassportAccountApi;

import psdk.view.PDV;

public class EditNicknameDialog extends LiteBaseDialog implements EditInfoCallback {

    /**
     * Enabled only while iconSaved holds and the nickname is non-empty, or after hideLoading
     * re-enables it; it is disabled during loading and QQ auth.
     */
    protected View saveButton;
    protected View contentView;
    private NicknameInputHelper presenter;
    private ImageView closeButton;
    private PDV avatarView;
    private AvatarEditor avatarHelper;
    private TextView titleView;

    private String avatarUrl;
    /**
     * Set true when a non-empty avatarUrl arrives or when onAvatarSelected fires. Only restoring a
     * saved false value can make it false again.
     */
    private boolean iconSaved;

    public static void showDialog(FragmentActivity activity, String avatarUrl) {
        EditNicknameDialog fragment = newInstance(avatarUrl);
        fragment.show(activity.getSupportFragmentManager(), "LiteEditInfoUINew");
    }

    public static EditNicknameDialog newInstance(String avatarUrl) {
        Bundle args = new Bundle();
        args.putString("lite_key_url", avatarUrl);
        EditNicknameDialog fragment = new EditNicknameDialog();
        fragment.setArguments(args);
        return fragment;
    }

    protected View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_name_and_avater, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the URL comes from the fragment arguments. On re-creation the saved
        // state is used instead, so the URL refreshed by onNicknameChanged and the iconSaved flag
        // are kept.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                avatarUrl = arguments.getString("lite_key_url");
            }
        } else {
            avatarUrl = savedInstanceState.getString("lite_key_url");
            iconSaved = savedInstanceState.getBoolean("icon_saved");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lite_key_url", avatarUrl);
        outState.putBoolean("icon_saved", iconSaved);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();

        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);

        String title = NetworkUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        avatarView = (PDV) contentView.findViewById(R.id.psdk_half_info_avatar);
        saveButton = contentView.findViewById(R.id.psdk_half_info_save);

        EditText nicknameEdit = (EditText) contentView.findViewById(R.id.psdk_half_info_edit_name);
        // INVISIBLE hides this view but keeps its space in the layout.
        contentView.findViewById(R.id.psdk_half_info_nickanme).setVisibility(View.INVISIBLE);

        saveButton.setOnClickListener(saveClickListener);
        // Save stays disabled until onNicknameChanged sees both a saved avatar and a non-empty
        // nickname.
        saveButton.setEnabled(false);

        presenter = new NicknameInputHelper(activity, this);
        // AvatarEditor also gets savedInstanceState, and the avatar and nickname views are handed
        // to it by field assignment right after construction.
        avatarHelper = new AvatarEditor(activity, this, this,
                contentView, savedInstanceState);
        avatarHelper.avatarView = avatarView;
        avatarHelper.nicknameEdit = nicknameEdit;

        // A non-empty incoming URL counts as an already-saved avatar, so only a nickname is then
        // needed to enable save; otherwise the upload placeholder image is shown.
        if (!TextUtils.isEmpty(avatarUrl)) {
            iconSaved = true;
            avatarView.setImageURI(Uri.parse(avatarUrl));
        } else {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar dismisses this dialog and opens PhotoSelectDialog with 1000;
                // this dialog does not stay open underneath.
                dismiss();
                PhotoSelectDialog.showDialog(activity, 1000);

                PassportPingback.sendEvent("psprt_icon", getPingbackRpage());
            }
        });

        presenter.countText = (TextView) contentView.findViewById(R.id.psdk_half_info_edit_count);
        presenter.clearButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_edit_delete);
        presenter.tipText =
                (TextView) contentView.findViewById(R.id.psdk_half_info_nickname_already_used);
        presenter.nameEditText = nicknameEdit;

        // The field is prefilled with LoginManager's nickname, with the cursor at the end, before
        // presenter.initEditText() runs.
        if (!PBUtils.isNullOrEmpty(LoginManager.getInstance().getNickname())) {
            presenter.nameEditText.setText(LoginManager.getInstance().getNickname());
            presenter.nameEditText
                    .setSelection(presenter.nameEditText.length());
        }

        presenter.initEditText();

        presenter.nameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportPingback.sendEvent("psprt_nkname", getPingbackRpage());
            }
        });

        presenter.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also hides the clear button and the counter directly.
                presenter.nameEditText.setText("");
                presenter.clearButton.setVisibility(View.INVISIBLE);
                presenter.countText.setVisibility(View.INVISIBLE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassportPingback.sendEvent("psprt_close", getPingbackRpage());
                handleClose();
            }
        });

        // The psdk_half_qq entry is wired only when the third-party config reports it available
        // for this activity; otherwise it is removed with GONE.
        if (PassportCore.getPassportModule().getThirdPartyConfig().isQqAvailable(activity)) {
            contentView.findViewById(R.id.psdk_half_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PassportPingback.sendEvent("psprt_nkic_qq", getPingbackRpage());
                    startQqAuth();
                }
            });
        } else {
            contentView.findViewById(R.id.psdk_half_qq).setVisibility(View.GONE);
        }

        // The psdk_half_wx entry needs both the config flag and PBUtils.isWeChatInstalled; if
        // either is false it is hidden.
        boolean isWxUnavailable = !PassportCore.getPassportModule()
                .getThirdPartyConfig().isWeixinAvailable() || !PBUtils.isWeChatInstalled(activity);
        if (isWxUnavailable) {
            contentView.findViewById(R.id.psdk_half_wx).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.psdk_half_wx).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.psdk_half_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PassportPingback.sendEvent("psprt_nkic_wx", getPingbackRpage());
                    startWechatAuth();
                }
            });
        }

        ThemeHelper.refreshView(contentView);
        reportPageShow();

        return buildDialog(contentView);
    }

    private void startWechatAuth() {
        avatarHelper.startWeChatAuth();
    }

    private void startQqAuth() {
        // Save stays disabled during QQ auth until hideLoading or onNicknameChanged turns it
        // back on.
        saveButton.setEnabled(false);
        avatarHelper.requestAuthAvatar();
    }

    @Override
    public void navigateAfterSave() {
        PassportPrefs.setNicknamePending(false);

        if (LoginManager.getInstance().isLoggedIn()) {
            goToUserInfo();
        } else {
            if (PassportPrefs.isGenderPending()) {
                dismiss();
                GenderSelectDialog.showDialog((FragmentActivity) activity);
            } else if (PassportPrefs.isBirthdayPending()) {
                dismiss();
                LiteBirthDialog.showDialog((FragmentActivity) activity);
            } else {
                closeDialog();
            }
        }
    }

    protected String getPingbackRpage() {
        return "psprt_embed_nkic";
    }

    protected void reportPageShow() {
        PassportPingback.sendPingback(getPingbackRpage());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The temporary directory named by AvatarEditor.tempDirName is cleared each time this
        // fragment's view is destroyed.
        EditInfoHelper.clearTempDir(activity, AvatarEditor.tempDirName);
    }

    @Override
    protected void onBackPressed() {
        handleClose();
    }

    /**
     * If presenter.getEnabled() is true, as set after a successful save, closeDialog ends the
     * flow. Otherwise the dialog dismisses and reopens DefaultInfoDialog with type 200 and the
     * current avatarUrl.
     */
    private void handleClose() {
        hideKeyboard(presenter.nameEditText);

        if (presenter.getEnabled()) {
            closeDialog();
        } else {
            dismiss();
            DefaultInfoDialog.showDialog(activity, 200, avatarUrl);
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

    private View.OnClickListener saveClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PassportPingback.sendEvent("psprt_nkic_ok", getPingbackRpage());

                    final String nickname = presenter.nameEditText.getText().toString();

                    // nickname length must lie within 4..30
                    boolean passed = true;
                    // A failed check shows a toast and returns before showLoading, so no request
                    // goes out. For example, a count of 3 or 31 fails, while 4 and 30 pass.
                    int valueLen = NetworkUtils.countChars(nickname);
                    if (valueLen < 4 || valueLen > 30) {
                        passed = false;
                        ToastUtils.showToastRes(activity, R.string.psdk_half_info_nickname_must_be_legal);
                    }

                    if (!passed) {
                        return;
                    }

                    showLoading();

                    // Only the nickname is filled in; the five other string arguments are empty.
                    PassportAccountApi.sendDeviceRequest(nickname,
                            "",
                            "", "", "", "",
                            new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handleResult((String) data);
                                }

                                public void handleResult(String code) {
                                    // The result can arrive after the fragment is detached;
                                    // returning here keeps it from touching the views or the
                                    // activity, and loading is then not hidden by this callback.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    hideLoading();

                                    // On "success" the helper is marked enabled, so a later
                                    // handleClose closes instead of returning to
                                    // DefaultInfoDialog. The nickname is then written into the
                                    // cached UserInfo and saved before navigating.
                                    if (!PBUtils.isNullOrEmpty(code) && "success".equals(code)) {
                                        presenter.setEnabled(true);
                                        UserInfo userInfo = PassportCore.getUserInfo();
                                        userInfo.getLoginResponse().nickname = nickname;
                                        PassportCore.saveUserInfo(userInfo);

                                        ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_success);

                                        navigateAfterSave();
                                    } else if (code != null && code.startsWith("P00181")) {
                                        int index = code.indexOf("#");
                                        ConfirmDialog.showErrorDialog(activity,
                                                code.substring(index + 1), new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        closeDialog();
                                                    }
                                                });
                                    } else if ("P00600".equals(code)) {
                                        presenter.tipText.setVisibility(View.VISIBLE);
                                    } else {
                                        // For any other code, an empty code gets the generic
                                        // failure string and a non-empty one is shown as-is in the
                                        // toast.
                                        if (PBUtils.isNullOrEmpty(code)) {
                                            ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_failed);
                                        } else {
                                            ToastUtils.showToast(activity, code);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Object data) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    // A network failure leaves the dialog open, with save
                                    // re-enabled by hideLoading.
                                    hideLoading();
                                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                                }
                            });
                }
            };

    /** Public, as EditInfoCallback (the avatar editor's callback) declares it. */
    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onNicknameChanged(String typed) {
        // Reads the field instead of the argument, so onAvatarUploaded can pass null. Each change
        // pushes the nickname into LoginManager and refreshes avatarUrl from VipUtils, so
        // handleClose hands the latest avatar to DefaultInfoDialog.
        final String nickname = presenter.nameEditText.getText().toString();
        LoginManager.getInstance().setNickname(nickname);
        avatarUrl = VipUtils.getAvatarUrl();
        saveButton.setEnabled(iconSaved && !TextUtils.isEmpty(nickname));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAvatarSelected(String url) {
        // This only marks the avatar as saved. The save button is refreshed when onAvatarUploaded
        // re-runs onNicknameChanged.
        iconSaved = true;
        PassportPrefs.setAvatarPending(false);
    }

    @Override
    public void onAvatarUploaded(String iconUrl) {
        // Re-runs the save-button check now that iconSaved may have changed.
        onNicknameChanged(null);
    }

    
    public void onUploadFailed(String code) {

    }

    
    public void onAvatarDismissed() {

    }
}
