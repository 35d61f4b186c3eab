/*
 * Shows a picker for where a new avatar picture comes from, passes taps on its two source labels
 * to an AvatarUploadHelper, and picks the next screen from an integer that the caller supplies.
 * The integer travels in the fragment arguments, is read in onCreate and written back in
 * onSaveInstanceState, so it survives re-creation. The helper is built only in onCreateDialog,
 * together with the view and every listener. Back, close, cancel and a chosen picture all end in
 * handleResult, which either swaps this dialog for the next one or finishes the host activity.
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
import com.iqiyi.account.selfinfo.AvatarUploadHelper;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.psdk.base.R;
import com.iqiyi.pui.lite.LiteBaseDialog;

public class PhotoSelectDialog extends LiteBaseDialog implements EditInfoCallback {
    private AvatarUploadHelper photoPresenter;
    private ImageView backButton, closeButton;
    private TextView leftImageLabel, rightImageLabel, titleView;
    private View contentView;

    /**
     * Routing key for handleResult: 1000 and 1002 open a follow-up dialog. Any other value
     * finishes the host activity, including 0 when no arguments were set.
     */
    private int from;

    /**
     * The same key is used in the arguments bundle and in the saved-state bundle, so onCreate
     * reads either source the same way.
     */
    private static final String LITE_KEY_FROM = "LitePhotoSelectUI_FROM";

    public static void showDialog(FragmentActivity activity, int from) {
        PhotoSelectDialog photoSelectDialog = newInstance(from);
        photoSelectDialog.show(activity.getSupportFragmentManager(), "LitePhotoSelectUI");
    }

    /**
     * The value goes into the arguments rather than a field because the framework re-creates
     * fragments through the no-argument constructor and restores only their arguments.
     */
    public static PhotoSelectDialog newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(LITE_KEY_FROM, from);
        PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog();
        photoSelectDialog.setArguments(bundle);
        return photoSelectDialog;
    }

    protected View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_pic_select, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a first creation, so the arguments are read. On re-creation the
        // saved value is used instead.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                from = bundle.getInt(LITE_KEY_FROM);
            }
        } else {
            from = savedInstanceState.getInt(LITE_KEY_FROM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LITE_KEY_FROM, from);
        // The helper stores its own state in the same bundle. It gets that state back through the
        // savedInstanceState passed to its constructor in onCreateDialog.
        photoPresenter.saveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        photoPresenter = new AvatarUploadHelper(activity, this, this, contentView, savedInstanceState);
        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);

        backButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_back);
        backButton.setVisibility(View.VISIBLE);
        leftImageLabel = (TextView) contentView.findViewById(R.id.psdk_half_info_images_left);
        rightImageLabel = (TextView) contentView.findViewById(R.id.psdk_half_info_images_right);
        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);
        // An optional "title" extra on the host activity's intent replaces the layout's title. A
        // missing or empty extra keeps the layout text.
        String title = NetworkUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes an empty string and close passes null. SingleAvatarDialog tests the
                // path with TextUtils.isEmpty, so both show its placeholder image there.
                handleResult(from, "");
                PassportPingback.sendEvent("psprt_icon_back", "psprt_embed_icon_upload");
            }
        });
        leftImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each label hands over its own view id, which is how the helper tells the two
                // sources apart. Only the pingback event differs between them.
                photoPresenter.onOptionSelected(v.getId());
                PassportPingback.sendEvent("psprt_photo", "psprt_embed_icon_upload");
            }
        });
        rightImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPresenter.onOptionSelected(v.getId());
                PassportPingback.sendEvent("psprt_album", "psprt_embed_icon_upload");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(from, null);
                PassportPingback.sendEvent("psprt_close", "psprt_embed_icon_upload");
            }
        });
        // The page pingback is sent each time the dialog view is built, so also after re-creation.
        PassportPingback.sendPingback("psprt_embed_icon_upload");
        return createDialog(contentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * There is nothing to do after a save here; routing happens in onAvatarSelected.
     */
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
        // A cancel routes exactly like the close button, with no picture.
        handleResult(from, null);
    }

    @Override
    public void onAvatarUploaded(String icon) {

    }

    @Override
    public void onAvatarSelected(String iconLocalPath) {
        // The need-edit-avatar flag is cleared before routing, whatever the value of from.
        PassportPrefs.setNeedEditAvatar(false);
        handleResult(from, iconLocalPath);
    }

    private void handleResult(int from, String iconLocalPath) {
        switch (from) {
            case 1000:
                dismiss();
                EditNicknameDialog.showDialog(activity, iconLocalPath);
                break;

            case 1002:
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
