/*
 * Lets the user pick a new avatar from the camera or the gallery, crop it square, shrink and
 * re-save it, and upload it. onOptionSelected asks for a permission and then starts the camera or
 * picker. The host must pass its onActivityResult calls here; picker and camera results go on to
 * startCrop, and cropped results are uploaded in the background. The path of the current temp
 * image lives in avatarPath, which each launch step rewrites and which saveInstanceState and the
 * constructor's bundle carry across recreation. Upload results come back as messages to uiHandler
 * on the main thread, which updates the view and the stored user info.
 */
package com.iqiyi.account.selfinfo;

import android.Manifest;
import com.iqiyi.passport.util.PBUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iqiyi.avatar.AvatarUploader;
import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.avatar.EditInfoHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.res.R;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.video.module.icommunication.ModuleManager;

public class AvatarUploadHelper {

    private boolean uploaded;
    private boolean ready = true;
    /**
     * Path of the temp image the current step reads or writes. startImageSource and startCrop
     * overwrite it, and onActivityResult rebuilds its uri from it, so it must survive the host
     * being recreated while the camera, picker or cropper is in front.
     */
    private String avatarPath;

    private BaseAccountActivity activity;
    private Fragment fragment;
    private EditInfoCallback view;
    /**
     * Base name passed to EditInfoHelper.getTempFilePath for every temp file made here.
     */
    private String tempFileName = "EditPersonalTemp";

    /**
     * True from API 19 on. It chooses the document picker over the legacy crop picker and adds the
     * fixed 200x200 crop output size.
     */
    private static final boolean isKitKat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;

    public AvatarUploadHelper(BaseAccountActivity activity, Fragment fragment, EditInfoCallback callback, View rootView, Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = callback;
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState.getString("mAvatarPath");
        }
        ready = true;
    }

    /**
     * Bound to the main looper, so messages sent from the background upload are handled on the UI
     * thread. what 1 means success with the icon URL in obj, what 2 means failure with an optional
     * error string, and nothing is done while activity is null.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        uploaded = true;
                        view.hideLoading();
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_upload_avator_success);
                        String iconURL = (String) msg.obj;
                        // The URL is stored in the passport user info before the view callback
                        // runs.
                        saveIconUrl(iconURL);
                        view.onAvatarUploaded(iconURL);
                        break;
                    case 2:
                        view.hideLoading();
                        // error messages of the form "P00181...#message" are shown in a dialog
                        if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                            String error = (String) msg.obj;
                            // Only the text after the first '#' is shown. For "P00181#Try later"
                            // index is 6 and the dialog shows "Try later"; without a '#', index is
                            // -1 and the whole string is shown.
                            int index = error.indexOf("#");
                            ConfirmDialog.showErrorDialog(activity, error.substring(index+1), null);
                        } else {
                            ToastUtils.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The left option maps to the camera (CAMERA permission, request 1) and the right option to
     * the gallery (storage permission, request 3); any other id does nothing. The permission
     * handler is told the outcome either way, and the source is launched only when the granted
     * callback reports needExplain as true.
     */
    public void onOptionSelected(int sliderId) {
        if (sliderId == R.id.psdk_half_info_images_left) {
            activity.requestPermission(Manifest.permission.CAMERA, 1,
                    new BaseAccountActivity.PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, boolean needExplain, boolean allow) {
                    PassportCore.getInstance().getPermissionHandler().onCameraPermission(activity, needExplain, allow);
                    if (needExplain) {
                        startImageSource(0);
                    }
                }

                @Override
                public void onPermissionDenied(boolean needExplain, boolean allow) {
                    PassportCore.getInstance().getPermissionHandler().onCameraDenied(activity, needExplain, allow);
                }
            });
        } else if (sliderId == R.id.psdk_half_info_images_right) {
            activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3,
                    new BaseAccountActivity.PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, boolean needExplain, boolean allow) {
                    PassportCore.getInstance().getPermissionHandler().onStoragePermission(activity, needExplain, allow);
                    if (needExplain) {
                        startImageSource(1);
                    }
                }

                @Override
                public void onPermissionDenied(boolean needExplain, boolean allow) {
                    PassportCore.getInstance().getPermissionHandler().onStorageDenied(activity, needExplain, allow);
                }
            });
        }
    }

    private void startCameraCapture(Uri uri) {
        // Removes a leftover file at a file uri so the new capture starts from an empty target.
        if (uri != null && EditInfoHelper.isFileUri(uri))
            new File(uri.getPath()).delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            fragment.startActivityForResult(intent, 0);
        } catch (Exception e) {
            LogBuffer.logFormat("EditNameIconViewHolder", "startActivityForResult:%s", e.getMessage());
        }

        // Runs even when the launch threw, since the exception is only logged.
        EditInfoHelper.grantUriPermission(activity, intent, uri);
    }

    /**
     * Below API 19 the picker is asked to crop to a 1:1, 300x300 JPEG written to uri, with request
     * 1, whose result is uploaded directly. From API 19 on it opens any openable image with
     * request 5, and onActivityResult copies and crops that result.
     */
    private void pickImage(Uri uri) {
        final int REQUEST_CHOOSE_PHOTO = 1;
        if (!isKitKat) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("scale", false);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                fragment.startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
            } catch (Exception e) {
                LogBuffer.log("EditNameIconViewHolder", e.toString());
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                fragment.startActivityForResult(intent, 5);
            } catch (Exception e) {
                LogBuffer.log("EditNameIconViewHolder", e.toString());
            }
        }
    }

    /**
     * avatarPath is pointed at a fresh temp file first, so the result handler later finds the
     * image there. Source 0 is the camera and 1 the gallery; other values only reset the path.
     */
    private void startImageSource(int source) {
        avatarPath = EditInfoHelper.getTempFilePath(activity, tempFileName);
        Uri uri = EditInfoHelper.getUri(activity, avatarPath);
        switch (source) {
            case 0: {
                startCameraCapture(uri);
                break;
            }

            case 1: {
                pickImage(uri);
                break;
            }
        }
    }

    /**
     * Nothing is sent when avatarPath is null or empty. The uploader reports to uiHandler, and the
     * login response's cookieQencry from the passport user info is passed along with the file
     * path.
     */
    private void uploadAvatar() {
        if (avatarPath != null && !PBUtils.isNullOrEmpty(avatarPath)) {
            AvatarUploader avatarUploader = new AvatarUploader();
            avatarUploader.setHandler(uiHandler);
            if (!PBUtils.isNullOrEmpty(avatarPath)) {
                UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101));
                avatarUploader.uploadAvatar(avatarPath, userInfo.getLoginResponse().cookieQencry);
            }
        }
    }

    /**
     * Request codes are 0 camera, 1 legacy pick-and-crop, 5 document pick and 2 crop. Camera and
     * document results go to startCrop, while results of 1 and 2 are already cropped, so they are
     * shrunk, re-saved and uploaded. A non-OK result hides the loading view, except for a camera
     * file uri.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri = EditInfoHelper.getUri(activity, avatarPath);
        // A camera result with a file uri goes to cropping before resultCode is checked, so even a
        // cancelled capture opens the cropper.
        if (requestCode == 0 && EditInfoHelper.isFileUri(uri)) {
            startCrop(uri);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (uri != null) {
                        view.showLoading();
                        // Bitmap work and the upload run off the UI thread, one task at a time on
                        // the serial executor. If the bitmap fails to load, the file is uploaded
                        // as it is.
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity == null)
                                        return;
                                    Bitmap bitmap = EditInfoHelper.loadBitmap(activity, avatarPath);
                                    if (bitmap != null) {
                                        EditInfoHelper.processBitmap(bitmap);
                                        EditInfoHelper.saveBitmap(avatarPath, bitmap);
                                        bitmap.recycle();
                                    }
                                    uploadAvatar();
                                } catch (Throwable e) {
                                    LogBuffer.log("EditNameIconViewHolder", e.toString());
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    // picked document: copy it into a temp file, then crop that copy
                    if (intent == null)
                        return;
                    // The document path lookup is tried first, then the media-store lookup. If
                    // neither gives an existing file, it returns with no message.
                    String path = EditInfoHelper.getPathFromUri(activity.getContentResolver(), intent.getData());
                    if (PBUtils.isNullOrEmpty(path))
                        path = EditInfoHelper.getPathFromMediaUri(activity.getContentResolver(), intent.getData());
                    if (PBUtils.isNullOrEmpty(path))
                        return;
                    File file = new File(path);
                    if (!file.exists())
                        return;
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(file);
                        // The picked file is copied to a temp file, so cropping reads the copy and
                        // the picked file itself is not passed on.
                        String newPath = EditInfoHelper.getTempFilePath(activity, tempFileName);
                        EditInfoHelper.saveStreamToFile(newPath, inputStream);
                        startCrop(EditInfoHelper.getUri(activity, newPath));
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
                    break;
                // Reached only for a camera uri that is not a file uri, because file uris were
                // handled above.
                case 0: {
                    startCrop(uri);
                    break;
                }
                // Crop output: startCrop set avatarPath to the crop target, so that file is the
                // one shrunk and uploaded.
                case 2: {
                    if (uri != null) {
                        view.showLoading();
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity == null)
                                        return;
                                    Bitmap bitmap = EditInfoHelper.loadBitmap(activity, avatarPath);
                                    if (bitmap != null) {
                                        EditInfoHelper.processBitmap(bitmap);
                                        EditInfoHelper.saveBitmap(avatarPath, bitmap);
                                        bitmap.recycle();
                                    }
                                    uploadAvatar();
                                } catch (Exception e) {
                                    LogBuffer.log("EditNameIconViewHolder", e.toString());
                                }
                            }
                        });
                    }
                    break;
                }
            }
            return;
        } else {
            view.hideLoading();
        }
    }

    /**
     * Launches the system crop activity (request 2) on uri with a 1:1 aspect, writing a JPEG to a
     * fresh temp file. The 200x200 output size is only requested from API 19 on.
     */
    private void startCrop(Uri uri) {
        Intent localIntent = new Intent("com.android.camera.action.CROP");
        localIntent.setDataAndType(uri, "image/*");
        localIntent.putExtra("crop", "true");
        localIntent.putExtra("aspectX", 1);
        localIntent.putExtra("aspectY", 1);
        if (isKitKat) {
            localIntent.putExtra("outputX", 200);
            localIntent.putExtra("outputY", 200);
        }
        localIntent.putExtra("scale", true);

        // avatarPath moves to the crop target here, so the request-2 result reads the cropped
        // file. If no uri can be built for it, a toast asks for the SD card and no crop starts.
        avatarPath = EditInfoHelper.getTempFilePath(activity, tempFileName);
        Uri newUri = EditInfoHelper.getUri(activity, avatarPath);
        if (newUri == null) {
            ToastUtils.showToastRes(activity, R.string.psdk_half_info_enter_sdcard);
            return;
        }
        localIntent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
        localIntent.putExtra("return-data", false);
        localIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        localIntent.putExtra("noFaceDetection", true); // no face detection
        localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        localIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            int REQUEST_CROP_PHOTO = 2;
            fragment.startActivityForResult(localIntent, REQUEST_CROP_PHOTO);
        } catch (Exception e) {
            LogBuffer.log("EditNameIconViewHolder", e.toString());
        }

        EditInfoHelper.grantUriPermission(activity, localIntent, newUri);
    }

    /**
     * Writes the URL into the login response when there is one, then saves the user info back in
     * both cases.
     */
    public void saveIconUrl(String iconURL) {
        UserInfo userInfo = PassportCore.getUserInfo();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().userIcon = iconURL;
        }
        PassportCore.updateUserInfo(userInfo);
    }

    /** Saves avatarPath under the "mAvatarPath" key that the constructor restores. */
    public void saveInstanceState(Bundle outState) {
        outState.putString("mAvatarPath", avatarPath);
    }
}
