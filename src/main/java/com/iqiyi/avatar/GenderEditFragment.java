/*
 * Seeds two radio buttons from the cached login response's gender and keeps them exclusive by
 * hand. On confirm, the chosen code goes to the server through PassportAccountApi. Only a
 * "success" reply writes the code into the cached user info and clears the gender-pending flag;
 * then a success dialog is shown, and its finished animation calls goToGenderPage. Other replies
 * and network failures show error dialogs. Both callbacks drop the reply once the fragment is no
 * longer added.
 */
package com.iqiyi.avatar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

/**
 * The gender step of the multi-edit pages (MultiEditInfoActivity, after the nickname and avatar
 * step). Gender codes are those of the profile: 1 male, 0 female. Cancel or a finished save closes
 * the pages.
 */
public class GenderEditFragment extends BaseEditInfoFragment implements View.OnClickListener
{
    private RadioButton boyRadio;
    private RadioButton girlRadio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.psdk_sex_modify_popup_menu, container, false);
        this.boyRadio = view.findViewById(R.id.boy);
        this.girlRadio = view.findViewById(R.id.girl);
        String gender = PassportCore.getUserInfo().getLoginResponse().gender;
        // Any stored value other than "1" or "0", null included since equals is called on the
        // literal, leaves both buttons unchecked.
        this.boyRadio.setChecked("1".equals(gender));
        this.girlRadio.setChecked("0".equals(gender));
        this.boyRadio.setOnClickListener(this);
        this.girlRadio.setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sexy_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.boy)
        {
            // Clicking one radio unchecks the other here, so at most one is checked when the user
            // confirms.
            this.girlRadio.setChecked(false);
        }
        else if (id == R.id.girl)
        {
            this.boyRadio.setChecked(false);
        }
        else if (id == R.id.tv_cancel)
        {
            this.activity.finish();
        }
        else if (id == R.id.tv_sexy_ok)
        {
            // With neither button checked, confirm does nothing: no request is sent and no dialog
            // is shown.
            if (this.boyRadio.isChecked())
            {
                saveGender("1");
            }
            else if (this.girlRadio.isChecked())
            {
                saveGender("0");
            }
        }
    }

    /** Sends only the gender (the other fields go empty and stay unchanged on the server). */
    private void saveGender(final String gender)
    {
        this.activity.showLoadingDialog(this.getString(R.string.psdk_tips_saving), false);
        PassportAccountApi.sendVerifiedRequest("", gender, "", "", "", "", new ResultCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                // The reply can arrive after the fragment has left its activity, when getString
                // would throw, so the reply is dropped then.
                if (!isAdded())
                    return;
                // Only the exact text "success" counts as saved, and only then is the cached
                // gender changed, so the local copy follows the server.
                if (!TextUtils.isEmpty(result) && result.equals("success"))
                {
                    UserInfo userInfo = PassportCore.getUserInfo();
                    userInfo.getLoginResponse().gender = gender;
                    PassportCore.updateUserInfo(userInfo);
                    PassportPrefs.setGenderPending(false);
                    activity.showDialogWithCallback(true, getString(R.string.psdk_half_info_save_success),
                            new CircleLoadingDrawable.StateListener()
                    {
                        @Override
                        public void onStateChanged(int state, int focusIndex, boolean isFinish)
                        {
                            // Only a finished state with focusIndex 2 moves on; every other state
                            // change from the dialog is ignored.
                            if (isFinish && focusIndex == 2)
                            {
                                goToGenderPage();
                            }
                        }
                    });
                }
                else if (result != null && result.startsWith("P00181"))
                {
                    // the text after '#' is the message shown to the user
                    activity.dismissLoadingDialog();
                    // If the reply has no '#', indexOf gives -1, so the substring starts at 0 and
                    // the whole reply (for example "P00181") is shown.
                    ConfirmDialog.showErrorDialog(activity, result.substring(result.indexOf('#') + 1), null);
                }
                else
                {
                    // Any other reply, null included, is shown as-is in a failure dialog.
                    activity.showDialogWithCallback(false, result, null);
                }
            }

            @Override
            public void onFailure(Object o)
            {
                if (!isAdded())
                    return;
                // A request that fails before a reply arrives shows the network-failure text
                // instead.
                activity.showDialogWithCallback(false, getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /** The gender page is the last step: after it the pages close. */
    @Override
    protected void goToGenderPage()
    {
        this.activity.finish();
    }
}
