/*
 * Lets the user replace their account avatar and nickname. A popup menu offers camera or album.
 * Each choice first asks for a runtime permission, then starts a system camera or picker, and the
 * picture passes through a crop activity into a temp image file whose path is kept in tempPath.
 * handleActivityResult routes each returned request code to cropping, saving or upload.
 * uploadAvatarByMode then either uploads through AvatarUploader, whose messages reach the
 * main-thread handler, or runs face detection that can hand the picture to the pendant page. A
 * separate path copies avatar and nickname from a third-party account through requestAuthAvatar or
 * startWeChatAuth. Static flags shared by every instance decide whether a back press finishes the
 * activity.
 */
package com.iqiyi.avatar;

import android.Manifest;
import com.iqiyi.passport.util.PBUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.iig.shai.detect.model.FaceResult;
import com.iqiyi.i.b.pendant.BitmapUtil;
import com.iqiyi.i.b.pendant.PendantHandleFragment;
import com.iqiyi.i.b.pendant.PendantUtil;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.resources.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.network.PassportNetworkHandler;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.ModuleManager;

import psdk.view.PDV;

/**
 * Listens for taps on the menu items it inflates itself. Activities it starts report their results
 * to the fragment, so the host has to pass those results to handleActivityResult, pass state
 * saving to saveInstanceState and pass back presses to handleBackPressed.
 */
public class AvatarEditor implements View.OnClickListener {
    /**
     * The host assigns avatarView and nicknameEdit before calling initViews, requestAuthAvatar or
     * startWeChatAuth, because those methods read them at call time. A null view is tolerated
     * everywhere it is used.
     */
    public PDV avatarView;
    public EditText nicknameEdit;
    /**
     * Created lazily by whichever show method runs first. A menu-item tap dismisses it and sets it
     * to null, so the next show call inflates it again.
     */
    public PopupWindow popupMenu;
    private BaseAccountActivity activity;
    private Fragment fragment;
    private EditInfoCallback avatarCallback;
    private View anchorView;
    /**
     * The working image file. openImageSource and startCrop each replace it with a fresh temp
     * path, and it is restored from saved state under "mAvatarPath", so a result that arrives
     * after the activity is recreated still finds its file.
     */
    private String tempPath;
    /**
     * Created once per editor and reused. startWeChatAuth registers it each time, and it
     * unregisters itself when the first broadcast arrives.
     */
    WxCodeReceiver wxReceiver;
    /**
     * Static, so the value is shared across editors and outlives any one of them.
     * handleBackPressed finishes the activity only when both this flag and uploadDone are true.
     */
    private static boolean exitAllowed;
    /**
     * Set true by the first successful upload message. Nothing in this class sets it back to
     * false.
     */
    private static boolean uploadDone;
    /**
     * saveInstanceState clears it so that cleanupTempFile leaves the temp images in place for a
     * recreated editor to pick up.
     */
    private boolean keepTempFile = true;
    public static String tempDirName = "qqImgTemp";
    /**
     * Chooses the album flow. Older systems use request code 1 with crop extras; KitKat and later
     * use request code 5 with a plain openable picker, followed by a separate crop.
     */
    private static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    // 0: other host, 1: edit personal info page, 2: pendant page
    int fragmentType = 0;

    public static void setExitAllowed(boolean isExitAllowed) {
        exitAllowed = isExitAllowed;
    }

    public static boolean isUploadDone() {
        return uploadDone;
    }

    /**
     * fragmentType is derived from the runtime class of the fragment passed in. A non-null state
     * bundle restores the tempPath that an earlier editor wrote in saveInstanceState.
     */
    public AvatarEditor(BaseAccountActivity activity, Fragment fragment, EditInfoCallback presenter, View anchorView,
            Bundle state) {
        if (fragment instanceof EditPersonalInfoFragment) {
            fragmentType = 1;
        } else if (fragment instanceof PendantHandleFragment) {
            fragmentType = 2;
        }
        this.activity = activity;
        this.fragment = fragment;
        this.avatarCallback = presenter;
        this.anchorView = anchorView;
        if (state != null) {
            tempPath = state.getString("mAvatarPath");
        }
        keepTempFile = true;
    }

    /**
     * Call this once, after the host has assigned the views. Each call adds one more
     * NicknameWatcher to nicknameEdit.
     */
    public void initViews() {
        if (avatarView != null) {
            avatarView.setImageResource(R.drawable.psdk_edit_head_icon);
        }
        if (nicknameEdit != null) {
            nicknameEdit.addTextChangedListener(new NicknameWatcher());
            nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            // Places the cursor after any text already in the field.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
    }

    /**
     * The loading dialog stays up until AuthResultCallback or the server chain it starts dismisses
     * it. The callback holds only soft references, so an auth result that arrives after the screen
     * is gone changes nothing.
     */
    public void requestAuthAvatar() {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        PassportNetworkHandler.Requester requester = PassportCore.getInstance().getNetworkHandler();
        requester.requestAuth(activity, new AuthResultCallback(activity, nicknameEdit, avatarView, avatarCallback));
    }

    /**
     * Static, so a pending request keeps no reference to the editor. Two steps run in order.
     * fetchPassportData returns JSON with "icon" and "nickname". If the icon is non-empty,
     * requestWithDefaults is sent with it, and on success the icon is stored, displayed and
     * reported. The nickname is applied in every branch reached after the JSON arrives, including
     * a failed second step. Every view access first checks the soft reference.
     */
    private static void loadAvatarFromServer(SoftReference<BaseAccountActivity> activityRef, int loginType,
            String uid, String accessToken, String wxCode,
            SoftReference<ImageView> avatarViewRef,
            SoftReference<EditText> nicknameEditRef, SoftReference<EditInfoCallback> avatarCallbackRef) {
        if (activityRef.get() != null) {
            activityRef.get().showLoading(activityRef.get().getString(R.string.psdk_loading_wait));
        }
        PassportAccountApi.fetchPassportData(loginType, uid, accessToken, wxCode, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUserInfo((JSONObject) o);
            }

            public void handleUserInfo(JSONObject data) {
                // A null payload goes through onFailed(null), which shows the generic network
                // toast instead of the avatar failure toast.
                if (data == null) {
                    onFailed(null);
                    return;
                }
                final String icon = data.optString("icon");
                final String nickname = data.optString("nickname");
                if (!PBUtils.isNullOrEmpty(icon)) {
                    PassportAccountApi.requestWithDefaults(icon, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleAvatarSuccess((Void) o);
                        }

                        public void handleAvatarSuccess(Void data) {
                            if (activityRef.get() != null) {
                                activityRef.get().dismissLoadingDialog();
                            }
                            PassportPrefs.setAvatarChanged(false);
                            UserInfo info = PassportClient.getUserInfoDetail();
                            // Writes user info only when the fetched icon differs from the stored
                            // one, so an unchanged avatar triggers no update.
                            if (!icon.equals(PassportClient.getUserInfo().getLoginResponse().userIcon)) {
                                info.getLoginResponse().userIcon = icon;
                                PassportClient.updateUserInfo(info);
                            }

                            if (avatarViewRef.get() != null) {
                                avatarViewRef.get().setImageURI(Uri.parse(icon));
                            }
                            if (avatarCallbackRef.get() != null) {
                                avatarCallbackRef.get().onAvatarUrlChanged(icon);
                            }
                            setNicknameText(nicknameEditRef.get(), nickname);
                        }

                        @Override
                        public void onFailed(Object o) {
                            if (activityRef.get() != null) {
                                activityRef.get().dismissLoadingDialog();
                            }
                            ToastUtils.showToastRes(PassportClient.getContext(), R.string.psdk_tips_upload_avator_failure);
                            setNicknameText(nicknameEditRef.get(), nickname);
                        }
                    });
                } else {
                    if (activityRef.get() != null) {
                        activityRef.get().dismissLoadingDialog();
                    }
                    ToastUtils.showToastRes(PassportClient.getContext(), R.string.psdk_tips_upload_avator_failure);
                    setNicknameText(nicknameEditRef.get(), nickname);
                }
            }

            @Override
            public void onFailed(Object o) {
                BaseAccountActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                activity.dismissLoadingDialog();
                if (o instanceof String) {
                    ToastUtils.showToast(activity, (String) o);
                } else {
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * A null or empty nickname, or a missing field, leaves the current text untouched. Otherwise
     * the text is replaced and the cursor is moved to its end.
     */
    private static void setNicknameText(EditText nickEditText, String nickname) {
        if (!PBUtils.isNullOrEmpty(nickname) && nickEditText != null) {
            nickEditText.setText(nickname);
            nickEditText.setSelection(nickEditText.getText().length());
        }
    }

    /**
     * Stops with a toast when no network is available. The receiver is registered before the
     * WeChat login starts, so the code broadcast cannot arrive unheard. The loading dialog shown
     * here is dismissed later by the receiver or by the server chain it triggers.
     */
    public void startWeChatAuth() {
        if(PBUtils.getAvailableNetworkInfo(activity) == null) {
            ToastUtils.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }
        LoginManager.getInstance().setLoginSource(String.valueOf(2));
        if (wxReceiver == null) {
            wxReceiver = new WxCodeReceiver(activity, nicknameEdit, avatarView, avatarCallback);
        }
        LocalBroadcastManager.getInstance(PassportCore.getContext())
                .registerReceiver(wxReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        PassportHelper.loginWithWechat(activity);
    }

    /**
     * Reuses the server flow with login type 29. The uid and token are empty and the WeChat code
     * is passed instead.
     */
    private static void loadAvatarWithWxCode(String wxCode, SoftReference<BaseAccountActivity> activityRef,
            SoftReference<ImageView> avatarViewRef, SoftReference<EditText> nicknameEditRef,
            SoftReference<EditInfoCallback> avatarCallbackRef) {
        loadAvatarFromServer(activityRef, 29, "", "", wxCode, avatarViewRef, nicknameEditRef, avatarCallbackRef);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.avatar_root_layout) {
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
        } else if (id == R.id.avatar_popup_menu_choice_one) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            // The pingback is sent only in VIP status. Its last argument is "0" when the prefs
            // flag is enabled and "1" otherwise.
            if (LoginManager.getInstance().isVipStatus()) {
                PassportPingback.sendPsprtEvent("", "", "profile_edit",
                        PassportPrefs.isFlagEnabled() ? "0" : "1");
            }

            activity.requestPermission(Manifest.permission.CAMERA, 1, new BaseAccountActivity.PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, boolean isFirstTime, boolean shouldShow) {
                    PassportCore.getInstance().getPermissionHandler().onCameraPermission(activity, isFirstTime, shouldShow);
                    // The permission handler is told about every grant, but the camera opens only
                    // when isFirstTime is true.
                    if (isFirstTime) {
                        openImageSource(0);
                    }
                }

                @Override
                public void onPermissionDenied(boolean isFirstTime, boolean shouldShow) {
                    PassportCore.getInstance().getPermissionHandler().onCameraDenied(activity, isFirstTime, shouldShow);
                }
            });
        } else if (id == R.id.avatar_popup_menu_choice_two) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (LoginManager.getInstance().isVipStatus()) {
                PassportPingback.sendPsprtEvent("", "", "profile_edit",
                        PassportPrefs.isFlagEnabled() ? "0" : "1");
            }
            activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3,
                    new BaseAccountActivity.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String permission, boolean isFirstTime, boolean shouldShow) {
                            PassportCore.getInstance().getPermissionHandler().onStoragePermission(activity, isFirstTime, shouldShow);
                            // Same rule as the camera branch: the album opens only when
                            // isFirstTime is true.
                            if (isFirstTime) {
                                openImageSource(1);
                            }
                        }

                        @Override
                        public void onPermissionDenied(boolean isFirstTime, boolean shouldShow) {
                            PassportCore.getInstance().getPermissionHandler().onStorageDenied(activity, isFirstTime, shouldShow);
                        }
                    });
        }
    }

    // source 0: camera, 1: local album
    private void openImageSource(int source) {
        // Every call makes a new temp path, and tempPath now points at the target that the result
        // handler will read.
        tempPath = EditInfoHelper.getTempFilePath(activity, "EditPersonalTemp");
        Uri tempFileUri = EditInfoHelper.getUri(activity, tempPath);
        switch (source) {
            case 0:
                // Removes any existing file at the capture target before the camera writes there.
                // handleActivityResult later crops that file.
                if (tempFileUri != null && EditInfoHelper.isFileUri(tempFileUri)) {
                    File takePictureFile = new File(tempFileUri.getPath());
                    takePictureFile.delete();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // Launched through the fragment, so the result returns there with code 0. A
                    // launch failure, such as no camera app being installed, is only logged, and
                    // no loading is shown.
                    fragment.startActivityForResult(intent, 0);
                } catch (Exception e) {
                    LogBuffer.logFormat("EditNameIconViewHolder", "startActivityForResult:%s", e.getMessage());
                }
                // Grants URI access to the receiving apps after the launch. The intent flags alone
                // do not always reach the app that handles the capture.
                EditInfoHelper.grantUriPermission(activity, intent, tempFileUri);
                break;
            case 1:
                // Before KitKat the picker does its own 1:1 crop to getOutputSize pixels per side
                // and writes into tempFileUri. Result code 1 then re-saves tempPath directly, with
                // no second crop.
                if (!isKitKat) {
                    Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
                    albumIntent.setType("image/*");
                    albumIntent.putExtra("crop", "true");
                    albumIntent.putExtra("aspectX", 1);
                    albumIntent.putExtra("aspectY", 1);
                    int outputSize = getOutputSize();
                    albumIntent.putExtra("outputX", outputSize);
                    albumIntent.putExtra("outputY", outputSize);
                    albumIntent.putExtra("scale", false);
                    albumIntent.putExtra("return-data", false);
                    albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    albumIntent.putExtra("noFaceDetection", false);
                    albumIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    albumIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        fragment.startActivityForResult(albumIntent, 1);
                    } catch (Exception e) {
                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                    }
                } else {
                    // On KitKat and later only a plain picker runs. Its returned Uri comes back
                    // under code 5, and saveSelectedImage copies and crops the picture.
                    Intent intentForKitkat = new Intent(Intent.ACTION_GET_CONTENT);
                    intentForKitkat.setType("image/*");
                    intentForKitkat.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        fragment.startActivityForResult(intentForKitkat, 5);
                    } catch (Exception e) {
                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Resolves a filesystem path from the returned Uri, trying the content-path helper first and
     * the media helper second. Null data, an unresolved path or a missing file all end silently.
     * The picture is copied into a fresh temp file that becomes the crop input. startCrop then
     * points tempPath at yet another file for the crop output.
     */
    private void saveSelectedImage(Intent data) {
        if (data == null) {
            return;
        }
        String selectedImagePath = EditInfoHelper.getPathFromUri(activity.getContentResolver(), data.getData());
        if (PBUtils.isNullOrEmpty(selectedImagePath)) {
            selectedImagePath = EditInfoHelper.getPathFromMediaUri(activity.getContentResolver(), data.getData());
        }
        if (PBUtils.isNullOrEmpty(selectedImagePath)) {
            return;
        }
        File selectedImageFile = new File(selectedImagePath);
        if (!selectedImageFile.exists()) {
            return;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(selectedImageFile);
            String outputName = EditInfoHelper.getTempFilePath(activity, "EditPersonalTemp");

            EditInfoHelper.saveStreamToFile(outputName, inputStream);
            startCrop(EditInfoHelper.getUri(activity, outputName));
        } catch (FileNotFoundException e) {
            LogBuffer.logFormat("EditNameIconViewHolder", "cropImageUri:%s", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogBuffer.logFormat("EditNameIconViewHolder", "inputStream.close:%s", e.getMessage());
                }
            }
        }
    }

    // request codes: 0 camera, 1 album with crop, 2 crop, 5 album on KitKat and later
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        final Uri tempFileUri = EditInfoHelper.getUri(activity, tempPath);
        // For code 0 with a file Uri the crop starts without checking resultCode. For content Uris
        // only RESULT_OK leads to the switch below.
        if (requestCode == 0 && EditInfoHelper.isFileUri(tempFileUri)) {
            startCrop(tempFileUri);
            return;
        }

        // Any result other than RESULT_OK just hides loading. For example, a crop returning
        // RESULT_CANCELED under code 2 starts no upload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    startCrop(tempFileUri);
                    break;
                case 1:
                case 2:
                    saveBitmapFromUri(tempFileUri);
                    break;
                case 5:
                    saveSelectedImage(intent);
                    break;
                default:
                    break;
            }
        } else {
            avatarCallback.hideLoading();
        }
    }

    /**
     * Runs on AsyncTask's serial executor, so decoding and rewriting happen off the UI thread, one
     * task at a time. The work reads tempPath; the Uri argument is only tested for null. The
     * upload is posted back to the UI thread even when decoding yields null, and in that case the
     * file is sent as it is. An exception is logged and skips the upload.
     */
    private void saveBitmapFromUri(final Uri tempFileUri) {
        if (tempFileUri != null) {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity == null) {
                            return;
                        }
                        Bitmap bitmap = EditInfoHelper.loadBitmap(activity, tempPath);
                        if (bitmap != null) {
                            BitmapUtil.saveBitmap(tempPath, bitmap);
                            BitmapUtil.recycleBitmap(bitmap);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadAvatarByMode();
                            }
                        });
                    } catch (Exception e) {
                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                    }
                }
            });
        }
    }

    /**
     * The host type picks the path. On the pendant page, a detected face hands the path back
     * through onAvatarSelected without uploading; no face uploads. On the edit-info page,
     * detection runs only when pendants are enabled, and a face opens the pendant page. Other
     * hosts always upload. Each case shows loading first.
     */
    private void uploadAvatarByMode() {
        switch (fragmentType) {
            case 2:
                avatarCallback.showLoading();
                PendantUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding and detection run on a background thread. updateAvatarView
                        // switches to the UI thread, while uploadAvatar is called from this
                        // background thread.
                        Bitmap bitmap = BitmapFactory.decodeFile(tempPath);
                        List<FaceResult> faceResultList = PendantUtil.detectFaces(activity, bitmap);
                        if (faceResultList != null && faceResultList.size() > 0) {
                            updateAvatarView(tempPath);
                        } else {
                            uploadAvatar(tempPath);
                        }
                    }
                });
                break;
            case 1:
                avatarCallback.showLoading();
                if (PendantUtil.isPendantDisabled()) {
                    uploadAvatar(tempPath);
                } else {
                    detectFaceAndUpload(tempPath);
                }
                break;
            case 0:
                avatarCallback.showLoading();
                uploadAvatar(tempPath);
                break;
            default:
                break;
        }
    }

    /**
     * Hides loading, then gives the path to the callback on the UI thread, because it is called
     * from a background runnable.
     */
    private void updateAvatarView(final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatarCallback.hideLoading();
                avatarCallback.onAvatarSelected(path);
            }
        });
    }

    /**
     * A new uploader is made for each upload and reports to the main-thread handler. The cookie
     * comes from user info read from the passport module. An empty path sends nothing, so no
     * message arrives and loading stays visible.
     */
    private void uploadAvatar(String path) {
        AvatarUploader uploader = new AvatarUploader();
        uploader.setHandler(handler);
        if (!PBUtils.isNullOrEmpty(path)) {
            uploader.uploadAvatar(path,
                    ((UserInfo) ModuleManager.getInstance().getPassportModule()
                    .getDataFromModule(PassportExBean.obtain(101)))
                            .getLoginResponse().cookieQencry);
        }
    }


    /**
     * Bound to the main looper, so the code below runs on the UI thread whichever thread the
     * uploader posts from. what 1 carries the new avatar URL in obj; what 2 carries an optional
     * String message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Together with exitAllowed, this lets handleBackPressed finish the activity
                    // once any upload has succeeded.
                    uploadDone = true;
                    avatarCallback.hideLoading();
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_upload_avator_success);
                    String newAvatarUrl = (String) msg.obj;
                    avatarCallback.onAvatarUrlChanged(newAvatarUrl);
                    // onAvatarUrlChanged is called even for a null or empty URL, while
                    // onAvatarUploaded is called only for a non-empty one. setAvatarUri ignores
                    // empty values.
                    if (!PBUtils.isNullOrEmpty(newAvatarUrl)) {
                        avatarCallback.onAvatarUploaded(newAvatarUrl);
                    }
                    setAvatarUri(newAvatarUrl);
                    break;
                case 2:
                    avatarCallback.hideLoading();
                    // The dialog shows the text after the first "#". For "E01#Too large", indexOf
                    // returns 3, ++pos gives 4, and "Too large" is shown. Without "#", indexOf
                    // returns -1, pos becomes 0 and the whole text is shown.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("")) {
                        String textTip = (String) msg.obj;
                        int pos = textTip.indexOf("#");
                        ConfirmDialog.showErrorDialog(activity, textTip.substring(++pos), null);
                    } else if (msg.obj instanceof String) {
                        ToastUtils.showToast(PassportClient.getContext(), (String)msg.obj);
                    } else {
                        ToastUtils.showToast(PassportClient.getContext(), activity.getString(R.string.psdk_tips_upload_avator_failure));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same detection as the pendant-page case, but a detected face opens the pendant page instead
     * of returning the path. Both outcomes run from the background thread.
     */
    private void detectFaceAndUpload(String path) {
        PendantUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                List<FaceResult> faceResultList = PendantUtil.detectFaces(activity, bitmap);
                if (faceResultList != null && faceResultList.size() > 0) {
                    showPendantUi(path);
                } else {
                    uploadAvatar(path);
                }
            }
        });
    }

    /**
     * Sends the system crop action for a 1:1 crop, with a fixed output size only on KitKat and
     * later. The output goes to a new temp path, so the crop never overwrites its own input. The
     * result returns under code 2, and saveBitmapFromUri then reads tempPath. If no output Uri can
     * be made, a toast is shown and no crop starts.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (isKitKat) {
            int outputSize = getOutputSize();
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
        }
        intent.putExtra("scale", true);
        tempPath = EditInfoHelper.getTempFilePath(activity, "EditPersonalTemp");
        Uri outputUri = EditInfoHelper.getUri(activity, tempPath);
        if (outputUri == null) {
            ToastUtils.showToast(activity, "");
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, 2);
        } catch (Exception e) {
            LogBuffer.log("EditNameIconViewHolder", e.toString());
        }
        // Grants the crop app access to the output Uri, as in the camera branch.
        EditInfoHelper.grantUriPermission(activity, intent, outputUri);
    }

    /**
     * Side length in pixels of the square crop output: 750 when pendants are enabled and 300
     * otherwise. Used by the pre-KitKat album crop and the KitKat-and-later startCrop.
     */
    private int getOutputSize() {
        return PendantUtil.isPendantDisabled() ? 300 : 750;
    }

    /**
     * Runs on the UI thread because it is called from detection threads. A PhoneAccountActivity
     * switches to the pendant page in place, with the path under "PSDK_AVATAR_PATH". Any other
     * activity opens the account activity with page 45, and the path is not passed along.
     */
    private void showPendantUi(final String path) {
        //启动挂件页面
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PhoneAccountActivity) {
                    PhoneAccountActivity phoneActivity = (PhoneAccountActivity) activity;
                    Bundle bundle = new Bundle();
                    bundle.putString("PSDK_AVATAR_PATH", path);
                    phoneActivity.showPageWithData(AccountPage.PENDANT_UI_PAGE.ordinal(), bundle);
                } else {
                    PassportHelper.toAccountActivity(activity, 45, false, -1);
                }
            }
        });
    }

    /**
     * Empty input is ignored. The stored login response is rewritten only when it exists and holds
     * a different icon. The view is updated whether or not the stored info changed.
     */
    public void setAvatarUri(String uri) {
        if (PBUtils.isNullOrEmpty(uri)) {
            return;
        }
        UserInfo info = PassportInitializer.getUserInfo();

        if (info.getLoginResponse() != null && !uri.equals(info.getLoginResponse().userIcon)) {
            info.getLoginResponse().userIcon = uri;
            PassportInitializer.saveUserInfo(info);
        }

        if (avatarView != null) {
            avatarView.setImageURI(Uri.parse(uri));
        }
    }

    /**
     * Does nothing while the activity is finishing. The popup is shared with showBottomMenu, so
     * whichever method created it first fixes its styling.
     */
    public void showCenterMenu() {
        if (activity.isFinishing()) {
            return;
        }

        if (popupMenu == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.psdk_avatar_modify_popup_menu_layout, null);
            popupMenu = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.findViewById(R.id.avatar_popup_menu_choice_one).setOnClickListener(this);
            view.findViewById(R.id.avatar_popup_menu_choice_two).setOnClickListener(this);
            view.findViewById(R.id.avatar_root_layout).setOnClickListener(this);
        }
        popupMenu.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * The same layout as the center menu, with a white background and larger item text, anchored
     * to the bottom. An existing popup is reused without restyling.
     */
    public void showBottomMenu() {
        if (popupMenu == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.psdk_avatar_modify_popup_menu_layout, null);
            view.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.psdk_white)));
            popupMenu = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            TextView takePhotoMenu = (TextView) view.findViewById(R.id.avatar_popup_menu_choice_one);
            takePhotoMenu.setTextSize(PBUtils.dipToPx(18.0F));
            takePhotoMenu.setOnClickListener(this);

            TextView fromAlbumMenu = (TextView) view.findViewById(R.id.avatar_popup_menu_choice_two);
            fromAlbumMenu.setTextSize(PBUtils.dipToPx(18.0F));
            fromAlbumMenu.setOnClickListener(this);
            view.findViewById(R.id.avatar_root_layout).setOnClickListener(this);
        }
        popupMenu.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Writes tempPath for the next editor's constructor and turns off cleanup, so the saved path
     * still points at an existing file.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString("mAvatarPath", tempPath);
        keepTempFile = false;
    }

    /**
     * Deletes the "EditPersonalTemp" files unless saveInstanceState ran since construction.
     */
    public void cleanupTempFile() {
        if (keepTempFile) {
            EditInfoHelper.cleanupTempFile(activity, "EditPersonalTemp");
        }
    }

    /**
     * Returns true when the back press was consumed. An open popup is dismissed first. Otherwise
     * the activity finishes only when both static flags are set, and false lets the host handle
     * the press.
     */
    public boolean handleBackPressed() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            return true;
        } else if (exitAllowed && uploadDone) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Static and holding only soft references, so a late broadcast neither keeps the screen alive
     * nor touches released views. It unregisters on the first broadcast, so each login triggers at
     * most one import.
     */
    private static class WxCodeReceiver extends BroadcastReceiver {
        private SoftReference<BaseAccountActivity> activityRef;
        private SoftReference<EditText> nicknameEditRef;
        private SoftReference<ImageView> avatarViewRef;
        private SoftReference<EditInfoCallback> avatarCallbackRef;

        private WxCodeReceiver(BaseAccountActivity activity, EditText nickname, ImageView avatar, EditInfoCallback avatarCallback) {
            activityRef = new SoftReference<>(activity);
            nicknameEditRef = new SoftReference<>(nickname);
            avatarViewRef = new SoftReference<>(avatar);
            avatarCallbackRef = new SoftReference<>(avatarCallback);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(PassportCore.getContext())
                    .unregisterReceiver(this);
            // A missing intent or "code" extra dismisses loading, logs, and shows the auth error
            // toast.
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");
                if (wxCode != null) {
                    loadAvatarWithWxCode(wxCode, activityRef, avatarViewRef, nicknameEditRef, avatarCallbackRef);
                    return;
                }
            }
            if (activityRef.get() != null) {
                activityRef.get().dismissLoadingDialog();
            }
            LogBuffer.log("EditNameIconViewHolder", "intent is null or wxCode is null");
            ToastUtils.showToastRes(PassportClient.getContext(), R.string.psdk_auth_err);
        }
    }

    /**
     * Receives the third-party auth result as a Bundle. The uid and access_token from it drive the
     * server flow with login type 4.
     */
    private static class AuthResultCallback implements ResultCallback {
        private SoftReference<BaseAccountActivity> activityRef;
        private SoftReference<EditText> nicknameEditRef;
        private SoftReference<ImageView> avatarViewRef;
        private SoftReference<EditInfoCallback> avatarCallbackRef;

        @Override
        public void onSuccess(Object o) {
            handleAuthResult((Bundle) o);
        }

        private AuthResultCallback(BaseAccountActivity activity, EditText nickname, ImageView avatar, EditInfoCallback avatarCallback) {
            activityRef = new SoftReference<>(activity);
            nicknameEditRef = new SoftReference<>(nickname);
            avatarViewRef = new SoftReference<>(avatar);
            avatarCallbackRef = new SoftReference<>(avatarCallback);
        }

        public void handleAuthResult(Bundle authResult) {
            BaseAccountActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            // A null Bundle ends with the auth error toast. onFailed, by contrast, only dismisses
            // loading and shows no message.
            if (authResult != null) {
                String uid = authResult.getString("uid");
                String accessToken = authResult.getString("access_token");
                authResult.getString("expires_in");
                loadAvatarFromServer(activityRef, 4, uid, accessToken, "", avatarViewRef,
                        nicknameEditRef, avatarCallbackRef);
            } else {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_auth_err);
            }
        }

        @Override
        public void onFailed(Object o) {
            BaseAccountActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            activity.dismissLoadingDialog();
        }
    }

    /**
     * Inspects the whole field on each change. Over 30 counted characters shows a toast and skips
     * onNicknameChanged, so the callback keeps the last nickname within the limit while the longer
     * text stays in the field.
     */
    private class NicknameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (nicknameEdit == null) return;
            String nickname = nicknameEdit.getText().toString();
            // For example, 31 counted characters produce only the toast, while 30 or fewer forward
            // the text to the callback.
            if (NetworkUtils.countChars(nickname) > 30) {
                ToastUtils.showToastRes(activity,
                        R.string.psdk_half_info_nickname_within_number);
            } else {
                avatarCallback.onNicknameChanged(nickname);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
