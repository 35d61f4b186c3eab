/*
 * Lets the user put a pendant on an avatar and save the result. The host's extra bundle supplies a
 * local avatar path, an original avatar URL and the current pendant JSON. The avatar is decoded or
 * downloaded, then the pendant list is fetched, and a pendant matching the saved one is
 * preselected and composed. Choices from PendantAdapter come back through onPendantSelected, which
 * composes the preview in the background. Saving either uploads the plain avatar or renders the
 * preview to a JPEG, uploads it and records it with pendant JSON, first making sure the original
 * has a server URL.
 */
package com.iqiyi.i.b.pendant;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.avatar.AvatarEditor;
import com.iqiyi.avatar.AvatarUploader;
import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.page.PhoneBasePageFragment;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.callback.CallbackHolder;
import com.iqiyi.passportsdk.helper.ApiListener;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.ToastUtils;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import psdk.view.PDV;
import psdk.view.PRL;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 下载挂件处理页面
 */
public class PendantHandleFragment extends PhoneBasePageFragment implements View.OnClickListener, PendantAdapter.OnPendantSelectListener, EditInfoCallback {

    /**
     * Local file of the avatar being edited. It is replaced when a new picture is chosen through
     * the editor.
     */
    private String avatarPath;
    private PDV avatarView; // 展示头像图像的View

    // 挂件相关
    private List<PendantItem> pendantItems;// 挂件列表数据源
    private PendantAdapter adapter;
    /**
     * Empty when the avatar came from a local file. Once it is set, a saved picture is recorded as
     * a pendant avatar with this URL as its base.
     */
    private String originAvatarUrl;// 原始头像URL
    private String pendantPosInfo;// 当前挂件配置信息
    private Bitmap currentBitmap;// 当前头像图片
    /**
     * Kept so it can be recycled when a newer composite replaces it or the fragment is destroyed.
     */
    private Bitmap resultBitmap;// 合成了挂件的头像图片

    //图片选择相关的service
    private AvatarEditor pendantEditor;
    /**
     * Once true, the back key skips the exit dialog. Confirming that dialog sets it, and so does a
     * finished upload.
     */
    private boolean exitConfirmed;//个性化弹窗确定

    @Override
    protected String getPageName() {
        return "PendantHandleUI";
    }

    @Override
    protected String getRpage() {
        return "psdk_pendant";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_pendant_handle_layout;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        super.onViewCreated(rootView, savedInstanceState);

        // Any of the three keys may be absent. The later steps try avatarPath first and fall back
        // to originAvatarUrl.
        Object objExtra = hostActivity.getExtraData();
        if (objExtra instanceof Bundle) {
            Bundle extra = (Bundle)objExtra;
            avatarPath = extra.getString("PSDK_AVATAR_PATH");
            originAvatarUrl = extra.getString("PSDK_ORIGIN_AVATAR_URL");
            pendantPosInfo = extra.getString("KEY_USER_PENDANT_POS_INFO");
        }

        avatarView = (PDV) this.rootView.findViewById(R.id.psdk_src_img);
        rootView.findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.handleBackPressed();
            }
        });

        // 设置用于展示挂件的预览框高度，保证显示区域是正方形
        PRL pendantView = (PRL) rootView.findViewById(R.id.psdk_fm);
        final int widthPixels = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params1 = pendantView.getLayoutParams();
        params1.width = widthPixels;
        params1.height = widthPixels;
        pendantView.setLayoutParams(params1);
        RecyclerView pendantListRv = (RecyclerView) rootView.findViewById(R.id.psdk_pendant_list_rv);// 挂件列表
        TextView pendantBtn = (TextView) rootView.findViewById(R.id.psdk_pendent_save_tex);//挂件按钮，保存，apply
        TextView tvPicChange = (TextView) rootView.findViewById(R.id.psdk_pic_change_tv);

        initEditor(rootView, savedInstanceState);
        tvPicChange.setOnClickListener(this);
        // 显示状态
        pendantBtn.setEnabled(true);
        pendantBtn.setOnClickListener(this);

        // 初始化挂件列表
        pendantItems = new ArrayList<>();
        PendantItem item = new PendantItem();
        item.setSelected(true);//无挂件默认选中
        pendantItems.add(item);

        adapter = new PendantAdapter(hostActivity, pendantItems, this);
        // Shows five pendants per row.
        pendantListRv.setLayoutManager(new GridLayoutManager(hostActivity, 5));
        pendantListRv.setAdapter(adapter);

        // 请求头像图像数据
        if (!PBUtils.isNullOrEmpty(avatarPath)) {
            currentBitmap = BitmapFactory.decodeFile(avatarPath);
            avatarView.setImageBitmap(currentBitmap);
            // 拉取挂件配置列表
            loadPendantList();
        } else if (!PBUtils.isNullOrEmpty(originAvatarUrl)) {
            // 下载原始头像图片
            PassportInitializer.getHelper().loadImage(hostActivity, originAvatarUrl, false, new CallbackHolder.ImageCallback() {

                @Override
                public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                    currentBitmap = bitmap;
                    avatarView.setImageBitmap(currentBitmap);
                    // 拉取挂件配置列表
                    loadPendantList();
                }

                // This callback also fetches the list, but currentBitmap may still be null here
                // because no image was decoded in this branch.
                @Override
                public void onResult(int result) {
                    avatarView.setImageBitmap(currentBitmap);
                    // 拉取挂件配置列表
                    loadPendantList();
                }
            });
        }
    }

    private void initEditor(View rootView, Bundle savedInstanceState) {
        pendantEditor = new AvatarEditor(hostActivity, this, this, rootView, savedInstanceState);
    }

    /**
     * 拉取挂件配置列表
     */
    private void loadPendantList() {
        // Guards against running after the fragment is detached, since this method can be reached
        // from an image callback.
        if (!isAdded()) {
            return;
        }
        if ("-1".equals(NetworkUtils.getNetworkTypeCode(hostActivity))) {
            ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.psdk_net_err));
            return;
        }
        hostActivity.showLoadingDialog(hostActivity.getString(R.string.psdk_obtain_pendant_list), false);

        PassportAccountApi.getJsonArrayData(new ApiListener<JSONArray>() {

            @Override
            public void onSuccess(JSONArray object) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();

                String posZipUrl = null;
                // Keeps the zip_url of the first entry whose type is 1. Unparsable JSON is only
                // logged, which leaves no pendant preselected. optInt also accepts the string "1"
                // that buildPendantParams writes.
                if (!PBUtils.isNullOrEmpty(pendantPosInfo)) {
                    try {
                        // 解析当前挂件信息
                        JSONArray jsonArray = new JSONArray(pendantPosInfo);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject.optInt("type") == 1) {
                                posZipUrl = jsonObject.optString("zip_url");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        LogBuffer.log("PendantHandleUI", e.getMessage());
                    }
                }

                // 追加挂件列表item,标记已选择的挂件
                for (int i = 0; i < object.length(); i++) {
                    JSONObject jsonObject = object.optJSONObject(i);
                    // Null entries are skipped and never added to the list.
                    if (jsonObject == null) {
                        continue;
                    }
                    PendantItem item = new PendantItem();
                    item.setId(jsonObject.optString("id"));
                    String zipUrl = jsonObject.optString("zip_url");
                    item.setSampleUrl(jsonObject.optString("sample_url"));

                    // A match moves the selected flag from entry 0 to this item, and the adapter
                    // adopts it when the cell is bound after notifyDataSetChanged. The position i
                    // + 1 allows for the no-pendant entry at 0. The path is taken from the zip URL
                    // read above, because the item's own URL is only set afterwards.
                    if (!PBUtils.isNullOrEmpty(posZipUrl) && posZipUrl.equals(zipUrl)) {
                        item.setSelected(true);
                        pendantItems.get(0).setSelected(false);

                        // 合成头像图片
                        onPendantSelected(i + 1, item, adapter.getLocalPath(zipUrl));
                    }
                    item.setZipUrl(jsonObject.optString("zip_url"));
                    item.setSeq(jsonObject.optInt("seq"));

                    pendantItems.add(item);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String code, String error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // A server error is shown through an exit dialog that carries the message.
                ConfirmDialog.showExitDialog((Activity)hostActivity, error, (DialogInterface.OnDismissListener) null);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.psdk_net_err));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.psdk_pendent_save_tex) {
            onSaveClick();
        } else if (id == R.id.psdk_pic_change_tv) {
            openPictureChooser();
        }
    }

    private void openPictureChooser() {

        pendantEditor.showCenterMenu();
    }

    private void onSaveClick() {

        // Position 0 means no pendant, so the plain avatar is saved.
        if (adapter.getSelectedPosition() == 0) {
            applyAvatar();
        } else {
            // 上传挂件头像并保存头像挂件信息
            uploadAndSave();
        }
    }

    /**
     * 上传挂件并保存信息
     */
    private void uploadAndSave() {
        showLoading();
        // Without a server URL for the plain avatar, the avatar is uploaded first. The returned
        // picurl becomes originAvatarUrl, so the later save sends it as the pendant's base image.
        if (PBUtils.isNullOrEmpty(originAvatarUrl)) {
            AvatarUploader.postAvatar(avatarPath, VipUtils.getAuthCookie(), new ResultCallback() {

                @Override
                public void onSuccess(Object object) {
                    parseResponse((JSONObject)object);
                }

                public void parseResponse(JSONObject jsonObject) {
                    String code = jsonObject.optString("code"); // 服务器错误码
                    String message = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    String responseAvatarUrl = data != null ? data.optString("picurl") : ""; // 服务器返回的头像地址
                    // Success needs code A00000 and a non-empty picurl. Otherwise code and msg are
                    // joined as code#msg and passed to onFailure, where onUploadError reads that
                    // form.
                    if ("A00000".equals(code) && !PBUtils.isNullOrEmpty(responseAvatarUrl)) {
                        originAvatarUrl = responseAvatarUrl;
                        saveCroppedAvatar();
                    } else {
                        onFailure(code + "#" + message);
                    }
                }

                @Override
                public void onFailure(Object object) {
                    hideLoading();
                    onUploadError(object);
                }
            });
        } else {
            saveCroppedAvatar();
        }
    }

    /**
     * 保存合成后的头像并上传
     *
     */
    private void saveCroppedAvatar() {
        // Rendering and writing the file run off the main thread, and the upload is started back
        // on the UI thread.
        PassportInitializer.getHelper().runInBackground(new Runnable() {

            @Override
            public void run() {
                // Captures whatever image the preview shows, so a composed pendant is part of the
                // saved picture.
                Bitmap bitmap = BitmapUtil.toBitmap(avatarView.getDrawable());

                //生成图片文件的文件名
                String timeStamp = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imgFileName = timeStamp + ".jpg";
                //头像图片的保存路径
                String savePath = PassportClient.getSdkAccountStore().getPublicDir(hostActivity, Environment.DIRECTORY_PICTURES)
                        + File.separator + "EditPersonalTemp" + File.separator + imgFileName;
                BitmapUtil.saveBitmap(savePath, bitmap);
                // The bitmap is recycled once it is written, and only the file path is passed on.
                BitmapUtil.recycleBitmap(bitmap);
                final String uploadPath = savePath;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadAvatar(uploadPath, originAvatarUrl);
                    }
                });
            }
        });
    }

    /**
     * 不带挂件保存头像
     */
    private void applyAvatar() {
        // A local avatar is uploaded with an empty origin, so saveAvatar sends no pendant info. An
        // existing server URL is reused without any upload.
        if (PBUtils.isNullOrEmpty(originAvatarUrl)) {
            // 本地头像
            uploadAvatar(avatarPath, originAvatarUrl);
        } else {
            // 服务器头像URL
            LoginManager.getInstance().setNeedRefresh(true);
            // Marks login data for refresh and hands the URL to the editor before leaving the
            // page.
            pendantEditor.setAvatarUri(originAvatarUrl);
            hostActivity.handleBackPressed();
        }
    }

    private void uploadAvatar(final String avatarPath, final String originAvatarUrl) {
        // Shows its own progress dialog because applyAvatar reaches this method without the
        // showLoading call that uploadAndSave makes.
        hostActivity.showLoading(hostActivity.getString(R.string.psdk_tips_upload_avator_going));
        AvatarUploader.postAvatar(avatarPath, VipUtils.getAuthCookie(), new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                parseResponse((JSONObject) object);
            }

            public void parseResponse(JSONObject jsonObject) {
                String code = jsonObject.optString("code"); // 服务器错误码
                String message = jsonObject.optString("msg");
                // Only code A00000 with a non-empty picurl goes on to saveAvatar. Anything else
                // becomes code#msg for onFailure.
                if ("A00000".equals(code)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String responseAvatarUrl = data.optString("picurl"); // 服务器返回的头像地址
                    if (!PBUtils.isNullOrEmpty(responseAvatarUrl)) {
                        saveAvatar(responseAvatarUrl, originAvatarUrl);
                        return;
                    }
                }
                onFailure(code + "#" + message);
            }

            @Override
            public void onFailure(Object object) {
                hostActivity.dismissLoadingDialog();
                onUploadError(object);
            }
        });
    }

    /**
     * 提示上传失败信息
     *
     */
    private void onUploadError(Object object) {
        if (object instanceof String) {
            String errorMsg = (String) object;
            // For a P00181 error, the text after the first # is shown in a dialog, so
            // "P00181#text" displays "text". Every other failure gets the generic upload toast.
            if (errorMsg.startsWith("P00181")) {
                int index = errorMsg.indexOf("#");
                ConfirmDialog.showErrorDialog(hostActivity,
                        errorMsg.substring(index + 1), null);
                return;
            }
        }
        PassportInitializer.getHelper().showToastRes(
                hostActivity, R.string.psdk_tips_upload_avator_failure);
    }

    /**
     * 保存头像，携带头像地址及挂件JSON串
     *
     */
    private void saveAvatar(final String avataUrl, final String originAvatarUrl) {
        // These defaults describe an avatar without a pendant.
        String extendInfo = "";
        int extendType = 0;

        // A non-empty origin URL marks the picture as pendant-based, using type 1 and the JSON
        // from buildPendantParams. When called from applyAvatar the origin is empty, so the type
        // stays 0 and the info stays empty.
        if (!PBUtils.isNullOrEmpty(originAvatarUrl)) {
            extendType = 1;//挂件
            extendInfo = buildPendantParams();
        }
        PassportAccountApi.requestWithType(avataUrl, originAvatarUrl, extendInfo, extendType, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                onAvatarUploaded(avataUrl);
            }

            @Override
            public void onFailure(Object object) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                if (object instanceof String) {
                    ToastUtils.showToast(PassportClient.getContext(), (String)object);
                } else {
                    ToastUtils.showToast(PassportClient.getContext(), hostActivity.getString(R.string.psdk_tips_upload_avator_failure));
                }
            }
        });

    }

    /**
     * 生成挂件配置信息
     *
     * @return 挂件配置信息
     */
    private String buildPendantParams() {
        JSONArray jsonArray = new JSONArray();
        JSONObject itemObj = new JSONObject();
        // Reads the adapter's selected position, so the JSON describes the pendant that is
        // highlighted at save time.
        String id = pendantItems.get(adapter.getSelectedPosition()).getId();
        try {
            itemObj.put("id", id);
            // The type is written as the string "1". loadPendantList reads it with optInt, which
            // converts it to the number 1.
            itemObj.put("type", "1");// 类型：挂件
            itemObj.put("zip_url", pendantItems.get(adapter.getSelectedPosition()).getZipUrl());
            JSONArray array = new JSONArray();
            JSONObject posObj = new JSONObject();
            // The single part carries -1 for every rotation, the scale and each coordinate, plus
            // the name None.
            posObj.put("xRotation", -1);
            posObj.put("yRotation", -1);
            posObj.put("zRotation", -1);
            posObj.put("scale", -1);

            JSONObject centerObj = new JSONObject();
            centerObj.put("x", -1);
            centerObj.put("y", -1);
            posObj.put("position", centerObj);

            JSONObject rateObj = new JSONObject();
            rateObj.put("x", -1);
            rateObj.put("y", -1);
            posObj.put("roateCenter", rateObj);

            posObj.put("name", "None");
            array.put(posObj);
            itemObj.put("parts", array);

        } catch (JSONException e) {
            LogBuffer.log("PendantHandleUI", e.getMessage());
        }

        jsonArray.put(itemObj);
        // Produces an array holding one object whose type and zip_url are the fields
        // loadPendantList reads from pendantPosInfo.
        return jsonArray.toString();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // 拦截返回按钮,弹出是否退出个性化编辑窗口
        if (pendantEditor != null && pendantEditor.popupMenu != null) {
            if (pendantEditor.popupMenu.isShowing()) {
                pendantEditor.popupMenu.dismiss();
                return true;
            }
        }

        // Consumes the key and asks for confirmation. Confirming sets exitConfirmed and sends back
        // again, which then reaches the super call. The second button does nothing in this code.
        if (!exitConfirmed) {
            ConfirmDialog.createConfirmDialog(hostActivity,
                hostActivity.getString(R.string.psdk_pendant_exit),
                hostActivity.getString(R.string.psdk_pendant_exit_y),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitConfirmed = true;
                            hostActivity.handleBackPressed();
                        }
                    },
                hostActivity.getString(R.string.psdk_pendant_exit_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }
              );

            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the editor's state across recreation, matching the savedInstanceState passed to
        // its constructor.
        pendantEditor.saveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the editor receives picked or cropped pictures, which come back through
        // onAvatarSelected.
        pendantEditor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the editor's temporary file and both bitmaps held by this page.
        pendantEditor.cleanupTempFile();
        BitmapUtil.recycleBitmap(currentBitmap);
        BitmapUtil.recycleBitmap(resultBitmap);
    }

    @Override
    public void onPendantSelected(int pos, PendantItem item, String localPath) {
        // Errors while composing are logged, so a failing pendant does not stop the selection
        // flow.
        try {
            applyPendant(pos, item, localPath);
        } catch (Exception e) {
            Logger.log("PendantHandleUI", e.getMessage());
        }
    }

    /**
     * 合成挂件图片
     *
     * @param pos 挂件列表中选择的位置
     * @param item 用于应用的挂件信息
     */
    public void applyPendant(final int pos, final PendantItem item, final String localPath) {
        // Position 0 restores the plain avatar and leaves resultBitmap alone until it is replaced
        // or the page is destroyed.
        if (pos == 0) {
            // 没有挂件，显示原始头像
            avatarView.setImageBitmap(currentBitmap);
            return;
        }
        // A null text shows the loading dialog without a message. It is dismissed when the
        // background result comes back.
        hostActivity.showLoading((String) null);

        PendantUtil.runInBackground(new Runnable() {

            @Override
            public void run() {
                // The previous result is recycled on the main thread once the new one is shown.
                // A null result keeps the old image in the view.
                final Bitmap newBitmap = PendantUtil.applyEffect(currentBitmap, localPath);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hostActivity.dismissLoadingDialog();
                        if (newBitmap != null) {
                            avatarView.setImageBitmap(newBitmap);
                            BitmapUtil.recycleBitmap(resultBitmap);
                            resultBitmap = newBitmap;
                        }
                    }
                });

            }
        });
    }


    //--------图片上传回调
    @Override
    public void onCancel() {

    }

    public void onReset() {

    }

    @Override
    public void showLoading() {
        // Used as the upload spinner by uploadAndSave, and hidden again by hideLoading on failure.
        hostActivity.showLoading(getString(R.string.psdk_tips_upload_avator_going));
    }


    @Override
    public void hideLoading() {
        hostActivity.dismissLoadingDialog();
    }

    @Override
    public void onAvatarUploaded(String url) {
        // Skipped if the fragment has been detached by the time the save request returns.
        if (!isAdded()) {
            return;
        }
        hostActivity.dismissLoadingDialog();
        ToastUtils.showToast(PassportClient.getContext(), hostActivity.getString(R.string.psdk_tips_upload_avator_success));
        // Flags login info for refresh, hands the new URL to the editor, and sets exitConfirmed so
        // leaving skips the exit dialog.
        LoginManager.getInstance().setNeedRefresh(true);
        pendantEditor.setAvatarUri(url);

        exitConfirmed = true;
        hostActivity.handleBackPressed();
    }

    @Override
    public void onNicknameChanged(String nickname) {

    }

    @Override
    public void onAvatarSelected(String picPath) {
        // A newly chosen local picture drops the server URL, so the next pendant save uploads this
        // file first.
        avatarPath = picPath;
        originAvatarUrl = "";

        currentBitmap = BitmapFactory.decodeFile(avatarPath);
        avatarView.setImageBitmap(currentBitmap);

        //重置挂件列表中的选择情况
        PendantItem item0 = pendantItems.get(0);
        // Selecting entry 0 clears any highlighted pendant and, through onPendantSelected, shows
        // the new plain picture.
        adapter.selectPendant(0, item0);
    }
}
