/*
 * Base fragment for the steps of the multi-step info editor. It binds to the host
 * MultiEditInfoActivity on attach and refreshes the theme once its view exists. saveInfo sends
 * nickname, birthday and area to the account API. On a "success" reply it copies each non-empty
 * field into the cached login profile, and once the success dialog reports its done state it calls
 * the subclass's goToGenderPage. Replies starting with P00181 show the text after '#' in an error
 * dialog, and other replies or network failures show a failure dialog. onAttach must run before
 * saveInfo, since both rely on the stored activity.
 */
package com.iqiyi.avatar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

public abstract class BaseEditInfoFragment extends Fragment
{
    /**
     * Set in onAttach; the cast there throws ClassCastException if the host is any other activity.
     */
    protected MultiEditInfoActivity activity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.activity = (MultiEditInfoActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ThemeHelper.refreshActivity(this.activity);
    }

    /**
     * Called only after a successful saveInfo, when the success dialog reaches its done state;
     * subclasses move to the next step here.
     */
    protected abstract void goToGenderPage();

    /**
     * Empty arguments are still sent, as empty strings, and leave the matching cached field
     * unchanged. The API takes area before birthday, unlike this method's parameter order.
     */
    protected void saveInfo(final String nickname, final String bir, final String area)
    {
        this.activity.showLoadingDialog(this.getString(AccountResources.string.psdk_tips_saving), false);
        PassportAccountApi.sendVerifiedRequest(nickname, area, bir, "", "", "", new ResultCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                handleResult((String) o);
            }

            private void handleResult(String result)
            {
                // The reply can arrive after the fragment is detached; using getString or the
                // activity then would fail, so the reply is dropped.
                if (!isAdded())
                    return;
                if (!TextUtils.isEmpty(result) && result.equals("success"))
                {
                    activity.showDialogWithCallback(true, "保存成功", new CircleLoadingDrawable.StateListener()
                    {
                        @Override
                        public void onStateChanged(int button, int num, boolean isActionDone)
                        {
                            // Only the done signal with num 2 triggers navigation; every other
                            // state change is ignored.
                            if (isActionDone && num == 2)
                            {
                                BaseEditInfoFragment.this.goToGenderPage();
                            }
                        }
                    });
                    // The cache is touched only on a success reply, so a failed save leaves the
                    // local profile as it was.
                    UserInfo userInfo = PassportCore.getUserInfo();
                    if (!TextUtils.isEmpty(nickname))
                        userInfo.getLoginResponse().nickname = nickname;
                    if (!TextUtils.isEmpty(bir))
                        userInfo.getLoginResponse().birthday = bir;
                    if (!TextUtils.isEmpty(area))
                        userInfo.getLoginResponse().province = area;
                    PassportCore.updateUserInfo(userInfo);
                }
                else if (result.startsWith("P00181"))
                {
                    // the text after '#' is the message shown to the user
                    int i = result.indexOf('#');
                    // The loading dialog is dismissed here because the error goes to a separate
                    // ConfirmDialog. Example: reply "P00181#Name taken" shows "Name taken"; with
                    // no '#', indexOf gives -1, so substring(0) shows the whole reply.
                    activity.dismissLoadingDialog();
                    ConfirmDialog.showErrorDialog(activity, result.substring(i + 1), null);
                }
                else
                    activity.showDialogWithCallback(false, result, null);
            }

            @Override
            public void onFailure(Object o)
            {
                if (!isAdded())
                    return;
                activity.showDialogWithCallback(false, getString(AccountResources.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }
}
