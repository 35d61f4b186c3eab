/*
 * Offers the same two picture sources as PhotoSelectDialog but drives an AvatarPicker and routes
 * on the codes 100 and 102. SingleAvatarDialog opens it with 102, so a picked picture leads back
 * to a fresh SingleAvatarDialog that previews the new path. The routing code mFrom is kept in the
 * arguments, read in onCreate and saved again in onSaveInstanceState. onCreateDialog builds the
 * view, the picker and the listeners. Back, close, cancel and a selected picture all end in
 * handleResult, and here a selected picture does not touch the need-edit-avatar flag.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.account.selfinfo.AvatarPicker;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.psdk.base.R;
import com.iqiyi.pui.lite.LiteBaseDialog;

public class PhotoSelectDialogAlt extends LiteBaseDialog implements EditInfoCallback {
    private AvatarPicker photoPresenter;
    private ImageView backButton, closeButton;
    private TextView leftImageLabel, rightImageLabel, titleView;
    private View contentView;

    /**
     * Read by handleResult: 100 and 102 open a follow-up dialog. Any other value finishes the host
     * activity, including 0 when no arguments exist.
     */
    private int mFrom;

    private static final String LITE_KEY_FROM = "LitePhotoSelectUI_FROM";

    public static void showDialog(FragmentActivity activity, int from) {
        PhotoSelectDialogAlt photoSelectDialogAlt = newInstance(from);
        photoSelectDialogAlt.show(activity.getSupportFragmentManager(), "LitePhotoSelectUI");
    }

    /**
     * The code goes into the arguments so it survives the framework re-creating the fragment
     * through its no-argument constructor.
     */
    public static PhotoSelectDialogAlt newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(LITE_KEY_FROM, from);
        PhotoSelectDialogAlt photoSelectDialogAlt = new PhotoSelectDialogAlt();
        photoSelectDialogAlt.setArguments(bundle);
        return photoSelectDialogAlt;
    }

    protected View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_pic_select, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation reads the arguments; a re-creation uses the saved bundle instead.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mFrom = bundle.getInt(LITE_KEY_FROM);
            }
        } else {
            mFrom = savedInstanceState.getInt(LITE_KEY_FROM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LITE_KEY_FROM, mFrom);
        // The picker keeps its own state in the same bundle and receives it again as the
        // savedInstanceState passed to its constructor.
        photoPresenter.saveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        // The picker is built here rather than in onCreate because it needs the inflated content
        // view. The two source listeners below call it.
        photoPresenter = new AvatarPicker(activity, this, this, contentView, savedInstanceState);
        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);

        backButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_back);
        leftImageLabel = (TextView) contentView.findViewById(R.id.psdk_half_info_images_left);
        rightImageLabel = (TextView) contentView.findViewById(R.id.psdk_half_info_images_right);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes an empty string and close passes null. Both count as empty for
                // SingleAvatarDialog, which then shows its placeholder image.
                handleResult(mFrom, "");
                PassportPingback.sendEvent("psprt_icon_back", "psprt_embed_icon_upload");
            }
        });
        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);
        // A non-empty "title" extra from the host activity's intent replaces the layout title.
        String title = NetworkUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        leftImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked label's id tells the picker which source was chosen.
                photoPresenter.requestImageSource(v.getId());
                PassportPingback.sendEvent("psprt_photo", "psprt_embed_icon_upload");
            }
        });
        rightImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPresenter.requestImageSource(v.getId());
                PassportPingback.sendEvent("psprt_album", "psprt_embed_icon_upload");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(mFrom, null);
                PassportPingback.sendEvent("psprt_close", "psprt_embed_icon_upload");
            }
        });

        // The page pingback is sent on every build of the dialog view.
        PassportPingback.sendPingback("psprt_embed_icon_upload");
        return createDialog(contentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigateAfterSave() {

    }

    @Override
    public void showLoading() {
        activity.showLoading(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onCancel() {
        // A cancel is handled like the close button: no picture is passed on.
        handleResult(mFrom, null);
    }

    @Override
    public void onAvatarUploaded(String icon) {

    }

    @Override
    public void onAvatarSelected(String iconLocalPath) {
        // The chosen local path is passed on unchanged.
        handleResult(mFrom, iconLocalPath);
    }

    /**
     * Example: SingleAvatarDialog opened this dialog with 102. Picking /tmp/b.jpg dismisses this
     * dialog and shows a new SingleAvatarDialog with that path. Dismissing first keeps the two
     * dialogs from stacking.
     */
    private void handleResult(int from, String iconLocalPath) {
        switch (from) {
            case 100:
                dismiss();
                EditNicknameDialog.showDialog(activity, iconLocalPath);
                break;

            case 102:
                dismiss();
                SingleAvatarDialog.showDialog(activity, iconLocalPath);
                break;
            default:
                finishActivity();
        }
    }

    @Override
    public void onAvatarUrlChanged(String icon) {
    }

    @Override
    public void onNicknameChanged(String typed) {
    }

}
