/*
 * Half-screen dialog that shows the default nickname and avatar and lets the user accept them or
 * go back and edit them. The static showDialog and newInstance methods pack an origin type and an
 * optional image URL into fragment arguments, which onCreate reads back before onCreateDialog
 * builds the view and wires three buttons. Confirming chains to GenderSelectDialog or
 * LiteBirthDialog, depending on which PassportPrefs pending flag is set, and otherwise closes. The
 * edit button reopens a nickname dialog chosen by the origin type. The close button and back press
 * both call showPublishTip before closeDialog.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.lite.LiteBaseDialog;

import psdk.view.PDV;

public class DefaultInfoDialog extends LiteBaseDialog {
    private View contentView;

    private ImageView closeButton;
    private PDV avatarView;
    private TextView titleView;
    private TextView defaultTextView;
    private TextView confirmButton;
    private TextView betterButton;
    private String imgUrl;
    private int fromType;

    /**
     * Passes a null image URL, so onCreateDialog falls back to the avatar from VipUtils.
     */
    public static void showDialog(FragmentActivity activity, int fromType) {
        showDialog(activity, fromType, null);
    }

    public static void showDialog(FragmentActivity activity, int fromType, String imgUrl) {
        DefaultInfoDialog fragment = newInstance(fromType, imgUrl);
        fragment.show(activity.getSupportFragmentManager(), "LiteInfoDefaultUI");
    }

    /**
     * The values travel in a Bundle rather than fields so they survive fragment re-creation;
     * onCreate reads them back under the same two keys.
     */
    public static DefaultInfoDialog newInstance(int fromType, String imgUrl) {
        DefaultInfoDialog fragment = new DefaultInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_FROM", fromType);
        bundle.putString("KEY_IMG_URL", imgUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, fromType stays 0 and imgUrl stays null, which leads to the
        // EditNicknameDialog branch of the better button and the VipUtils avatar fallback.
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromType = arguments.getInt("KEY_FROM");
            imgUrl = arguments.getString("KEY_IMG_URL");
        }
    }

    private View createContentView() {
        return View.inflate(activity, R.layout.psdk_half_info_avater_nickname_default, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);

        // The "title" extra from the hosting activity's intent replaces the layout's title only
        // when it is non-empty.
        String title = NetworkUtils.getStringExtra(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        avatarView = (PDV) contentView.findViewById(R.id.psdk_half_info_avatar);
        defaultTextView = (TextView) contentView.findViewById(R.id.psdk_half_info_text_default);

        String defaultNickname = VipUtils.getNickname();
        // The default nickname from VipUtils is filled into the psdk_half_info_text_default format
        // string.
        defaultTextView.setText(activity.getString(R.string.psdk_half_info_text_default, defaultNickname));
        confirmButton = (TextView) contentView.findViewById(R.id.psdk_half_info_confirm);
        betterButton = (TextView) contentView.findViewById(R.id.psdk_half_info_better);

        // The avatar comes from the passed imgUrl first, then from VipUtils.getAvatarUrl(); if
        // both are empty, the layout's own image is left in place.
        if (!TextUtils.isEmpty(imgUrl)) {
            avatarView.setImageURI(Uri.parse(imgUrl));
        } else {
            String avatarUrl = VipUtils.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarView.setImageURI(Uri.parse(avatarUrl));
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is checked before birthday, so with both pending the user sees
                // GenderSelectDialog first and reaches LiteBirthDialog from its save. Handing over
                // uses dismiss() rather than closeDialog().
                if (PassportPrefs.isGenderPending()) {
                    dismiss();
                    GenderSelectDialog.showDialog((FragmentActivity) activity);
                } else if (PassportPrefs.isBirthdayPending()) {
                    dismiss();
                    LiteBirthDialog.showDialog((FragmentActivity) activity);
                } else {
                    showPublishTip();
                    closeDialog();
                }

                PassportPingback.sendEvent("psprt_nkic_leave", "psprt_embed_nkic_close");
            }
        });

        betterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromType 201 opens SingleNicknameDialog. Any other value, including the 200 that
                // EditNicknameDialog passes when it closes, opens EditNicknameDialog with the same
                // imgUrl so the avatar carries over.
                if (fromType == 201) {
                    SingleNicknameDialog.showDialog((FragmentActivity) activity);
                } else {
                    EditNicknameDialog.showDialog(activity, imgUrl);
                }
                dismiss();

                PassportPingback.sendEvent("psprt_nkic_reback", "psprt_embed_nkic_close");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishTip();
                closeDialog();
                PassportPingback.sendEvent("psprt_close", "psprt_embed_nkic_close");
            }
        });

        ThemeHelper.refreshView(contentView);

        // The page-show pingback is sent every time the dialog view is built.
        PassportPingback.sendPingback("psprt_embed_nkic_close");

        return buildDialog(contentView);
    }

    /**
     * The toast appears only when the user is logged in, isPaopaoEnabled is true, and at least one
     * of the nickname or avatar modified flags is set; a logged-in user who changed only the
     * avatar still sees it.
     */
    private void showPublishTip() {
        if (LoginManager.getInstance().isLoggedIn()) {
            boolean nameChanged = PassportPrefs.isNicknameModified();
            boolean avatarChanged = PassportPrefs.isAvatarModified();
            if (LoginManager.getInstance().isPaopaoEnabled() && (nameChanged || avatarChanged)) {
                ToastUtils.showToastRes(
                        PassportCore.getContext(),
                        R.string.psdk_modify_nickname_and_icon_can_publish
                );
            }
        }
    }

    @Override
    public void showLoading() {
        activity.showLoading(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        activity.dismissLoadingDialog();
    }

    /**
     * Back press does the same as the close button but sends no pingback.
     */
    @Override
    protected void onBackPressed() {
        showPublishTip();
        closeDialog();
    }
}
