/*
 * Chooses one profile-editing dialog to show in a lite account activity, based on PassportPrefs
 * switches checked in a fixed priority, and finishes the activity when none applies. enterSelfInfo
 * tries the new edit-info screen, then nickname, avatar, gender and birthday, in that order.
 * enterSelfInfoForPaopao first turns on the Paopao flag in LoginManager, then tries only new
 * edit-info, avatar and nickname, and otherwise calls finishPaopaoDefault.
 */
package com.iqiyi.account.selfinfo;

import android.support.v4.app.FragmentActivity;

import com.iqiyi.birthday.EditNicknameDialog;
import com.iqiyi.birthday.GenderSelectDialog;
import com.iqiyi.birthday.LiteBirthDialog;
import com.iqiyi.birthday.SingleAvatarDialog;
import com.iqiyi.birthday.SingleNicknameDialog;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.PaopaoCallback;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPrefs;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class SelfInfoShowHelper {
    /**
     * Only the first enabled switch is used. For example, with both nickname and avatar on, only
     * SingleNicknameDialog opens. With the master switch off, or nothing enabled, the activity
     * finishes.
     */
    public static void enterSelfInfo(LiteAccountActivity liteAccountActivity) {
        if (PassportPrefs.isSelfInfoEnabled()) {
            if (PassportPrefs.isEditInfoNewEnabled()) {
                EditNicknameDialog.showDialog(liteAccountActivity, null);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew");
            } else if (PassportPrefs.isSingleNicknameEnabled()) {
                SingleNicknameDialog.showDialog((FragmentActivity) liteAccountActivity);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingleNicknameUI");
            } else if (PassportPrefs.isSingleAvatarEnabled()) {
                SingleAvatarDialog.showDialog(liteAccountActivity, null);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingeAvatarUI");
            } else if (PassportPrefs.isGenderEnabled()) {
                GenderSelectDialog.showDialog((FragmentActivity) liteAccountActivity);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteBirthUI");
            } else if (PassportPrefs.isBirthEnabled()) {
                LiteBirthDialog.showDialog((FragmentActivity) liteAccountActivity);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteBirthUI");
            } else {
                liteAccountActivity.finish();
                LogBuffer.log("LiteSelfInfoShowHelper", "enter default, so finish");
            }
        } else {
            liteAccountActivity.finish();
            LogBuffer.log("LiteSelfInfoShowHelper", "switch is  off, so finish");
        }
    }

    /**
     * Avatar is checked before nickname here, the reverse of enterSelfInfo, and gender and
     * birthday are never offered. The Paopao flag stays set even when the activity then finishes.
     */
    public static void enterSelfInfoForPaopao(LiteAccountActivity activity) {
        LoginManager.getInstance().setPaopaoEnabled(true);
        if (PassportPrefs.isSelfInfoEnabled()) {
            if (PassportPrefs.isEditInfoNewEnabled()) {
                EditNicknameDialog.showDialog(activity, null);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew for paopao");
            } else if (PassportPrefs.isSingleAvatarEnabled()) {
                SingleAvatarDialog.showDialog(activity, null);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingeAvatarUI for paopao");
            } else if (PassportPrefs.isSingleNicknameEnabled()) {
                SingleNicknameDialog.showDialog((FragmentActivity) activity);
                LogBuffer.log("LiteSelfInfoShowHelper", "enter LiteSingleNicknameUI for paopao");
            } else {
                finishPaopaoDefault(activity);
            }
        } else {
            finishPaopaoDefault(activity);
        }
    }

    /**
     * Sends a null result to the registered PaopaoCallback, if any, before finishing, so a
     * registered caller gets a result even when no dialog is shown.
     */
    public static void finishPaopaoDefault(LiteAccountActivity liteAccountActivity) {
        PaopaoCallback callback = LoginManager.getInstance().getPaopaoCallback();
        if (callback != null) {
            callback.onResult(null);
        }
        liteAccountActivity.finish();
        LogBuffer.log("LiteSelfInfoShowHelper", "enter showSelfIntroDialogForPaopao default, so finish");
    }
}
