/*
 * First step of the multi-step editor, where the user sets an avatar and a nickname before moving
 * on to gender. An AvatarEditor built in onCreateView holds the avatar and nickname views and
 * handles picking, importing and uploading. It reports back through the EditInfoCallback methods,
 * which re-check whether Save is enabled. Save checks the nickname length and passes it to
 * saveInfo; after the success dialog, goToGenderPage switches the activity to GenderEditFragment.
 * Back on the title bar first lets the editor handle it, otherwise asks for confirmation and
 * finishes the activity.
 */
package com.iqiyi.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.PTB;

public class NicknameIconFragment extends BaseEditInfoFragment implements View.OnClickListener, EditInfoCallback
{
    /**
     * Built in onCreateView with this fragment as both listener and callback; it also receives
     * savedInstanceState to restore its state.
     */
    private AvatarEditor presenter;
    private TextView saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.psdk_multieditinfo_nameicon, container, false);
        this.presenter = new AvatarEditor(this.activity, this, this, view, savedInstanceState);
        this.presenter.avatarView = view.findViewById(R.id.iv_avatar);
        this.presenter.nicknameEdit = view.findViewById(R.id.tv_nickname);
        // Called only after both views are assigned to the editor's fields.
        this.presenter.initViews();
        this.presenter.avatarView.setOnClickListener(this);
        this.presenter.nicknameEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PassportPingback.sendEvent("psprt_nkname", getRpage());
            }
        });
        ((PTB) view.findViewById(R.id.phoneTitleLayout)).getLeftTextTv().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NicknameIconFragment.this.showExitDialog();
            }
        });
        View qqView = view.findViewById(R.id.rl_importqq);
        View wxView = view.findViewById(R.id.rl_importwx);
        this.saveButton = view.findViewById(R.id.tv_save);
        this.saveButton.setOnClickListener(this);
        // When the QQ setting is off, the row is hidden rather than left visible without a
        // listener.
        if (PassportCore.getConfig().getSettings().isQqEnabled(this.activity))
        {
            qqView.setOnClickListener(this);
        }
        else
        {
            qqView.setVisibility(View.GONE);
        }
        // the WeChat import entry is only offered when enabled and available
        boolean showWx = PassportCore.getConfig().getSettings().isWxEnabled()
                && PBUtils.isWeChatInstalled(this.activity);
        if (!showWx)
        {
            wxView.setVisibility(View.GONE);
        }
        else
        {
            wxView.setVisibility(View.VISIBLE);
            wxView.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Uses the same 4 to 30 counted-character rule as the intro page. Birthday and area are sent
     * empty, so saveInfo updates only the cached nickname.
     */
    private void saveNickname()
    {
        PassportPingback.sendEvent("psprt_nkic_ok", getRpage());
        String nickname = this.presenter.nicknameEdit.getText().toString();
        int length = NetworkUtils.countChars(nickname);
        boolean lengthCorrect = length >= 4 && length <= 30;
        if (!lengthCorrect)
        {
            ToastUtils.showToastRes(this.activity, R.string.psdk_half_info_nickname_must_be_legal);
        }
        if (!lengthCorrect) return;
        saveInfo(nickname, "", "");
    }

    @Override
    protected void goToGenderPage()
    {
        // Resets the saved flag and allows exit before replacing this fragment with the gender
        // step, tagged MultiEditInfoGenderUI.
        PassportPrefs.setSavedFlag(false);
        AvatarEditor.setExitAllowed(true);
        this.activity.switchFragment(new GenderEditFragment(), "MultiEditInfoGenderUI", true);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.iv_avatar)
        {
            PassportHelper.isFacebookInstalled(this.activity);
            PassportPingback.sendEvent("psprt_icon", getRpage());
            this.presenter.showCenterMenu();
        }
        else if (id == R.id.rl_importqq)
        {
            PassportPingback.sendEvent("psprt_nkic_qq", getRpage());
            this.presenter.requestAuthAvatar();
        }
        else if (id == R.id.tv_save)
        {
            saveNickname();
        }
        else if (id == R.id.rl_importwx)
        {
            PassportPingback.sendEvent("psprt_nkic_wx", getRpage());
            this.presenter.startWeChatAuth();
        }
    }

    @Override
    public void showLoading()
    {
        this.activity.showLoading(getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void hideLoading()
    {
        this.activity.dismissLoadingDialog();
    }

    
    public void onUploadFailed(String desc)
    {

    }

    /**
     * Save is enabled only when the upload is done and the trimmed nickname is non-empty; the
     * length rule is checked later by saveNickname. Example: an uploaded avatar with nickname "  "
     * keeps Save disabled.
     */
    public void refreshSaveState()
    {
        boolean uploadDone = AvatarEditor.isUploadDone();
        boolean nickname = !TextUtils.isEmpty(presenter.nicknameEdit.getText().toString().trim());
        this.saveButton.setEnabled(uploadDone && nickname);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the editor, whatever the request code.
        this.presenter.handleActivityResult(requestCode, resultCode, data);
    }

    public void onResultNotOk()
    {
        LogBuffer.log("MultiEditInfoNameIconUI--> ", "onResultNotOK");
    }

    @Override
    public void onAvatarUploaded(String url)
    {
        LogBuffer.log("MultiEditInfoNameIconUI--> ", "onUploadSuccess");
        refreshSaveState();
    }

    @Override
    public void onAvatarSelected(String localPath)
    {
        refreshSaveState();
    }

    /**
     * If the editor consumes the back action, nothing else happens. Otherwise the message is
     * formatted with the current nickname, or an empty string when null. Confirming shows a
     * success toast and finishes the activity; the other button has no listener.
     */
    public void showExitDialog()
    {
        PassportHelper.isFacebookInstalled(this.activity);
        boolean handleBackPressed = this.presenter.handleBackPressed();
        if (!handleBackPressed)
        {
            String nickname = VipUtils.getNickname();
            if (nickname == null)
            {
                nickname = "";
            }
            String text = String.format(getString(R.string.psdk_multieditinfo_exit), nickname);
            ConfirmDialog.createConfirmDialog(this.activity, text,
                    getString(R.string.psdk_multieditinfo_exit_y),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ToastUtils.showToastRes(NicknameIconFragment.this.activity, R.string.psdk_phone_my_account_reg_success);
                            NicknameIconFragment.this.activity.finish();
                        }
                    },
                    getString(R.string.psdk_multieditinfo_exit_n),
                    null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The editor writes its state into the same Bundle that later returns through its
        // constructor.
        this.presenter.saveInstanceState(outState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        PassportHelper.isFacebookInstalled(this.activity);
        // Removes the editor's temp file and the temp directory named by AvatarEditor.tempDirName
        // once the view is gone.
        this.presenter.cleanupTempFile();
        EditInfoHelper.clearTempDir(this.activity, AvatarEditor.tempDirName);
    }

    private String getRpage()
    {
        return "psprt_nkic";
    }
}
