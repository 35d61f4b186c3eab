/*
 * Lets a screen get a new avatar from the camera or the gallery, crop it square, and hand the
 * resulting file path to an EditInfoCallback. requestImageSource asks for camera or storage
 * permission, and once it is granted, startImageIntent launches the matching intent from the
 * fragment. The host must forward the fragment's activity results to onActivityResult, which sends
 * camera and picker images into cropImage. After a crop, it processes the saved bitmap on a
 * background executor and then calls onAvatarSelected. The avatarPath field names the temp file
 * each step writes and reads, so the host should call saveInstanceState and pass that Bundle back
 * to the constructor after recreation.
 */
package com.iqiyi.account.selfinfo;

import android.Manifest;
import com.iqiyi.passport.util.PBUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.avatar.EditInfoHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.base.R;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AvatarPicker {
    private BaseAccountActivity activity;
    private Fragment fragment;
    private String avatarPath;
    private EditInfoCallback resultListener;
    private View rootView;
    private boolean initialized;
    /**
     * Evaluated once when the class loads; it selects the API 19+ document picker and the fixed
     * 200x200 crop size.
     */
    private static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * A non-null savedInstanceState restores avatarPath, so a result that arrives after recreation
     * still finds the temp file.
     */
    public AvatarPicker(BaseAccountActivity activity, Fragment fragment, EditInfoCallback resultListener, View rootView, Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        this.resultListener = resultListener;
        this.rootView = rootView;
        if(savedInstanceState != null){
            avatarPath = savedInstanceState.getString("mAvatarPath");
        }
        initialized = true;
    }

    /**
     * The left view asks for CAMERA with request code 1 and opens the camera; the right view asks
     * for WRITE_EXTERNAL_STORAGE with code 3 and opens the gallery; any other id does nothing. The
     * permission helper is told about both outcomes, but an intent starts only when grantResult is
     * true.
     */
    public void requestImageSource(int ele_id) {
        if (ele_id == R.id.psdk_half_info_images_left) {
            activity.requestPermission(Manifest.permission.CAMERA, 1, new BaseAccountActivity.PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, boolean grantResult, boolean onceCheck) {
                    PassportCore.getInstance().getPermissionHelper().handleCameraGranted(activity, grantResult, onceCheck);
                    if (grantResult) {
                        startImageIntent(0);
                    }
                }

                @Override
                public void onPermissionDenied(boolean grantResult, boolean onceCheck) {
                    PassportCore.getInstance().getPermissionHelper().handleCameraDenied(activity, grantResult, onceCheck);
                }
            });
        } else if (ele_id == R.id.psdk_half_info_images_right) {
            activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, new BaseAccountActivity.PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, boolean grantResult, boolean onceCheck) {
                    PassportCore.getInstance().getPermissionHelper().handleStorageGranted(activity, grantResult, onceCheck);
                    if (grantResult) {
                        startImageIntent(1);
                    }
                }

                @Override
                public void onPermissionDenied(boolean grantResult, boolean onceCheck) {
                    PassportCore.getInstance().getPermissionHelper().handleStorageDenied(activity, grantResult, onceCheck);
                }
            });
        }
    }

    // request codes: 0 camera, 1 album (cropped by picker), 2 crop, 5 system document picker
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilt from avatarPath on every result, so it points at the file most recently chosen
        // by startImageIntent or cropImage.
        Uri tempUri = EditInfoHelper.getUri(activity, avatarPath);
        // A camera result with a file Uri is cropped even when resultCode is not RESULT_OK. Every
        // other path needs RESULT_OK, and a non-OK result reports onCancel.
        if (requestCode == 0 && EditInfoHelper.isFileUri(tempUri)) {
            cropImage(tempUri);
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                if (data == null) {
                    return;
                }
                // The content Uri is resolved to a file path by getPathFromUri and, failing that,
                // by getPathFromMediaUri; an unresolved path or a missing file ends handling
                // without any listener callback.
                String orginalImagePath = EditInfoHelper.getPathFromUri(activity.getContentResolver(), data.getData());
                if (PBUtils.isNullOrEmpty(orginalImagePath)) {
                    orginalImagePath = EditInfoHelper.getPathFromMediaUri(activity.getContentResolver(), data.getData());
                }
                if (PBUtils.isNullOrEmpty(orginalImagePath)) {
                    return;
                }
                File orginalImageFile = new File(orginalImagePath);
                //判斷文件是否存在
                if (!orginalImageFile.exists()) {
                    return;
                }
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(orginalImageFile);
                    // Copies the picked image into the temp file named by tempFileName, the same
                    // name cropImage then uses for its output path.
                    String tempImagePath = EditInfoHelper.getTempFilePath(activity, tempFileName);
                    EditInfoHelper.saveStreamToFile(tempImagePath, inputStream);
                    cropImage(EditInfoHelper.getUri(activity, tempImagePath));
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
            } else {
                // With RESULT_OK, a camera result whose Uri is not a file Uri is cropped directly.
                // Album (1) and crop (2) results run on AsyncTask.SERIAL_EXECUTOR, which loads,
                // processes and overwrites the bitmap at avatarPath before reporting it.
                switch (requestCode) {
                    case 0:
                        cropImage(tempUri);
                        break;
                    case 1:
                        if (tempUri != null) {
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Catches Throwable, so errors raised while decoding or saving
                                    // are logged too, and in that case nothing is reported to the
                                    // listener.
                                    try {
                                        if (activity == null) {
                                            return;
                                        }
                                        Bitmap bitmap = EditInfoHelper.loadBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            EditInfoHelper.processBitmap(bitmap);
                                            EditInfoHelper.saveBitmap(avatarPath, bitmap);
                                            // The bitmap is recycled only after it is saved;
                                            // submitAvatar then reports the path, and it does so
                                            // even when loadBitmap returned null.
                                            bitmap.recycle();
                                        }
                                        submitAvatar();
                                    } catch (Throwable e) {
                                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                                    }
                                }
                            });
                        }
                        break;
                    case 2:
                        if (tempUri != null) {
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (activity == null) {
                                            return;
                                        }
                                        Bitmap bitmap = EditInfoHelper.loadBitmap(activity, avatarPath);
                                        if (bitmap != null) {
                                            EditInfoHelper.processBitmap(bitmap);
                                            EditInfoHelper.saveBitmap(avatarPath, bitmap);
                                            bitmap.recycle();
                                        }

                                        submitAvatar();
                                    } catch (Exception e) {
                                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            resultListener.onCancel();
        }
    }

    /**
     * Passes the current avatarPath to the listener; in onActivityResult this runs on the serial
     * executor's thread, not the main thread.
     */
    private void submitAvatar() {
        resultListener.onAvatarSelected(avatarPath);
    }

    /** Saves avatarPath under the "mAvatarPath" key that the constructor restores. */
    public void saveInstanceState(Bundle outState) {
        outState.putString("mAvatarPath", avatarPath);
    }


    /**
     * Starts a 1:1 crop of the given image that writes a JPEG to the temp file instead of
     * returning data, and the request-code-2 result reads it back. From API 19 the output is fixed
     * at 200x200. If no Uri can be made for the temp path, a storage toast is shown and nothing
     * starts.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        if (isKitKatOrLater) {
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
        }
        intent.putExtra("scale", true);
        // avatarPath is reassigned before launching, so a later saveInstanceState or result refers
        // to the crop output.
        avatarPath = EditInfoHelper.getTempFilePath(activity, tempFileName);
        Uri tempUri = EditInfoHelper.getUri(activity, avatarPath);
        if (tempUri == null) {
            ToastUtils.showToastRes(activity, R.string.psdk_half_info_enter_sdcard);
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // If no crop activity can be started, the failure is logged and reported as a cancel.
        try {
            fragment.startActivityForResult(intent, 2);
        } catch (Exception e) {
            LogBuffer.log("EditNameIconViewHolder", e.toString());
            resultListener.onCancel();
        }

        // Runs whether or not the launch above succeeded.
        EditInfoHelper.grantUriPermission(activity, intent, tempUri);
    }

    /**
     * 头像临时文件名
     */
    private String tempFileName = "EditPersonalTemp";

    /**
     * Type 0 takes a photo and type 1 picks from the gallery. Both first point avatarPath at the
     * temp file, which is the camera's output target and, below API 19, the picker's output as
     * well.
     */
    private void startImageIntent(int type) {

        avatarPath = EditInfoHelper.getTempFilePath(activity, tempFileName);
        Uri uri = EditInfoHelper.getUri(activity, avatarPath);

        switch (type) {
            case 0:
                if (uri != null && EditInfoHelper.isFileUri(uri)) {
                    // Deleting any existing file means a cancelled capture, which onActivityResult
                    // still sends to cropImage, leaves no earlier image at the target.
                    new File(uri.getPath()).delete();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // A failed launch is only logged and no onCancel is sent, unlike in cropImage.
                    fragment.startActivityForResult(intent, 0);
                } catch (Exception e) {
                    LogBuffer.logFormat("EditNameIconViewHolder", "startActivityForResult:%s", e.getMessage());
                }

                EditInfoHelper.grantUriPermission(activity, intent, uri);
                break;

            case 1:
                if (isKitKatOrLater) {
                    //大于等于19后打开android本地图库
                    Intent picChooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    picChooseIntent.setType("image/*");
                    picChooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        // The result returns with request code 5, which onActivityResult copies to
                        // the temp file before cropping.
                        fragment.startActivityForResult(picChooseIntent, 5);
                    } catch (Exception e) {
                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                    }
                } else {
                    //小于19用原图片裁剪
                    Intent crop = new Intent(Intent.ACTION_GET_CONTENT, null);
                    crop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    crop.setType("image/*");
                    crop.putExtra("crop", "true");
                    crop.putExtra("aspectX", 1);
                    crop.putExtra("aspectY", 1);
                    crop.putExtra("outputX", 300);
                    crop.putExtra("outputY", 300);
                    crop.putExtra("scale", false);
                    crop.putExtra("return-data", false);
                    crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    crop.putExtra("noFaceDetection", false);
                    crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    crop.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        // Below API 19 the picker itself crops to 300x300 and writes to uri, so
                        // the result with code 1 is processed without a separate crop step.
                        fragment.startActivityForResult(crop, 1);
                    } catch (Exception e) {
                        LogBuffer.log("EditNameIconViewHolder", e.toString());
                    }
                }
                break;
        }
    }
}
