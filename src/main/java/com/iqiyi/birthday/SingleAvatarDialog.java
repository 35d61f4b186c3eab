/*
 * Previews a picture picked from local storage, uploads it when the user saves, and stores the
 * returned image address in the cached user info before moving on to the next missing profile
 * step. The local path arrives in the arguments. Tapping the preview dismisses this dialog and
 * opens PhotoSelectDialogAlt, whose answer opens a new instance with the new path. uploadAvatar
 * hands the path to an AvatarUploader, whose results come back as messages to uploadHandler on the
 * main thread. A success saves the address, clears the need-edit-avatar flag and routes on; a
 * failure only reports an error and leaves the dialog open for another try.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import com.iqiyi.passport.util.PBUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.avatar.AvatarUploader;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteBaseDialog;

import org.velreren.video.module.icommunication.ModuleManager;

import psdk.view.PDV;

public class SingleAvatarDialog extends LiteBaseDialog {
    private String avatarUrl;
    private TextView saveButton, titleView;
    private ImageView closeButton;
    private PDV avatarView;
    private View contentView;

    public static void showDialog(FragmentActivity activity, String avatarUrl) {
        SingleAvatarDialog singleAvatarDialog = newInstance(avatarUrl);
        singleAvatarDialog.show(activity.getSupportFragmentManager(), "LiteSingeAvatarUI");
    }

    public static SingleAvatarDialog newInstance(String avatarUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("lite_key_url", avatarUrl);
        SingleAvatarDialog singleAvatarDialog = new SingleAvatarDialog();
        singleAvatarDialog.setArguments(bundle);
        return singleAvatarDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only the arguments are read; nothing is restored from saved state.
            avatarUrl = bundle.getString("lite_key_url");
        }
    }

    private View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_single_avatar, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);

        avatarView = (PDV) contentView.findViewById(R.id.psdk_half_info_avatar);
        saveButton = (TextView) contentView.findViewById(R.id.psdk_half_info_save);

        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);
        String title = NetworkUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageURI(Uri.parse("file://" +  avatarUrl));
            saveButton.setEnabled(true);
        } else {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so this uploads the path this instance was
                // created with.
                uploadAvatar(avatarUrl);
                PassportPingback.sendEvent("psprt_icon_ok", "psprt_embed_icon");
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSelect();
                PassportPingback.sendEvent("psprt_icon", "psprt_embed_icon");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
                PassportPingback.sendEvent("psprt_close", "psprt_embed_icon");
            }
        });
        PassportPingback.sendPingback("psprt_embed_icon");
        return createDialog(contentView);
    }

    private void uploadAvatar(String url) {
        if (PBUtils.isNullOrEmpty(url)) {
            return;
        }
        AvatarUploader avatarUploader = new AvatarUploader();
        // The handler is attached before the upload starts so that no result message is missed.
        avatarUploader.setHandler(uploadHandler);
        if (!PBUtils.isNullOrEmpty(url)) {
            // Loading also disables the save button, so a second tap cannot start another upload
            // while one is running.
            showLoading();
            // The auth cookie comes from the login response inside the user info the passport
            // module returns.
            avatarUploader.uploadAvatar(url, ((UserInfo) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101)))
                    .getLoginResponse().cookieQencry);
        }
    }

    /**
     * Writes the new address into the cached login response and passes the whole user info back to
     * PassportCore. With no login response, only the update call runs.
     */
    public void saveAvatarUrl(String url) {
        UserInfo userInfo = PassportCore.getUserInfo();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().userIcon = url;
        }
        PassportCore.updateUserInfo(userInfo);
    }

    /**
     * The handler is bound to the main looper, so the UI work below runs on the main thread
     * whatever thread the uploader sends from. Messages that arrive while activity is null are
     * dropped.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Message 1 carries the uploaded image address in obj. It is saved before
                // routeAfterSave may dismiss this dialog.
                case 1:
                    hideLoading();
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_upload_avator_success);
                    String imageUrl = (String) msg.obj;
                    saveAvatarUrl(imageUrl);
                    routeAfterSave();
                    break;
                case 2:
                    hideLoading();
                    // Example: obj P00181#Try later gives dividerIndex 6, and the dialog shows Try
                    // later. Without a '#', indexOf returns -1 and the whole string is shown.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        // the text after '#' is shown to the user
                        String str = (String) msg.obj;
                        int dividerIndex = str.indexOf("#");
                        ConfirmDialog.showErrorDialog(activity, str.substring(dividerIndex + 1), null);
                    } else {
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
                // Any other message only ends the loading state.
                default:
                    hideLoading();
                    break;
            }
        }
    };

    /**
     * The 102 makes PhotoSelectDialogAlt reopen this dialog with the newly picked path once a
     * picture is chosen.
     */
    private void showPhotoSelect() {
        dismiss();
        PhotoSelectDialogAlt.showDialog(activity, 102);
    }

    /**
     * The checks run in order: the isPaopaoEnabled case finishes with success first, then a
     * missing gender, then a missing birthday. When none applies, no call here closes this dialog.
     */
    private void routeAfterSave() {
        PassportPrefs.setNeedEditAvatar(false);
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.isPaopaoEnabled()) {
            finishWithSuccess();
        } else if (PassportPrefs.needEditGender()) {
            dismiss();
            GenderSelectDialog.showDialog((FragmentActivity) activity);
        } else if (PassportPrefs.needEditBirthday()) {
            dismiss();
            LiteBirthDialog.showDialog((FragmentActivity) activity);
        }
    }

    @Override
    public void showLoading() {
        // Save stays disabled for as long as the host activity's loading dialog is up.
        saveButton.setEnabled(false);
        activity.showLoading(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoadingDialog();
    }

    @Override
    protected void onCancel() {
        finishSelf();
    }

    private void finishSelf() {
        finishActivity();
    }
}
