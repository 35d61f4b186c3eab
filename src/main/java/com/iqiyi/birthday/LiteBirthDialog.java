/*
 * Shows a birthday picker dialog that checks the chosen date against today and sends it to the
 * account API. On a "success" reply it writes the date into the cached login response.
 * onCreateDialog inflates the layout, wires the close, date-change and save listeners, and sends a
 * pingback. On save, isDateValid fills the birthday field before the request callback reads it.
 * Loading indicators go through the hosting activity, and the callbacks return early if the
 * fragment is no longer added.
 */
package com.iqiyi.birthday;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.avatar.EditInfoHelper;
import com.iqiyi.passport.resource.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.lite.LiteBaseDialog;

import java.util.Calendar;

import org.velreren.android.video.ui.account.api.PassportAccountApi;

import psdk.view.PDatePicker;

public class LiteBirthDialog extends LiteBaseDialog {

    private View contentView;
    private PDatePicker datePicker;
    private TextView titleView;
    private ImageView closeButton;
    private TextView saveButton;
    private String birthday;
    private Calendar today;

    /**
     * Builds a fresh instance each call and shows it through the activity's support fragment
     * manager under a fixed tag.
     */
    public static void showDialog(FragmentActivity activity) {
        LiteBirthDialog birthDialog = new LiteBirthDialog();
        birthDialog.show(activity.getSupportFragmentManager(), "LiteBirthUI");
    }

    /**
     * Inflates through a clone of the inflater wrapped in Holo Light, so the layout's picker gets
     * that theme whatever the activity's own theme is.
     */
    protected View createContentView() {
        Context contextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        LayoutInflater localInflater = LayoutInflater.from(activity).cloneInContext(contextThemeWrapper);
        return localInflater.inflate(R.layout.psdk_half_info_birth, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        titleView = contentView.findViewById(R.id.psdk_half_info_title);
        closeButton = contentView.findViewById(R.id.psdk_half_info_close);
        datePicker = contentView.findViewById(R.id.psdk_half_info_datepicker);
        saveButton = contentView.findViewById(R.id.psdk_half_info_save);

        titleView.setText(R.string.psdk_half_info_select_birth_title);
        // Closing finishes the whole hosting activity, not just this dialog, then reports the
        // close event.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                PassportPingback.sendEvent("psprt_close", "psprt_embed_bith");
            }
        });

        // Blocks focus for the picker's children so its fields cannot take keyboard focus.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Today is captured once, when the dialog is created; the picker starts on that date and
        // the change listener compares against it.
        today = Calendar.getInstance();
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Save is disabled only while the calendar shows exactly today's day; picking any
                // other day, past or future, enables it.
                if (year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) && dayOfMonth == today.get(Calendar.DAY_OF_MONTH)) {
                    saveButton.setEnabled(false);
                }else {
                    saveButton.setEnabled(true);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("psprt_bith_ok", "psprt_embed_bith");
                // isDateValid rejects future dates and also sets the birthday field, so it must
                // run before the request that reads birthday.
                if (!isDateValid()) {
                    return;
                }

                showLoading();
                // Only the birthday argument carries a value; every other field is sent as an
                // empty string.
                PassportAccountApi.sendVerifiedRequest("", "", "", birthday, "", "", new ResultCallback() {
                    public void handleResult(String result) {
                        // The reply can arrive after the fragment is detached; returning early
                        // keeps it from touching the activity or views.
                        if (!LiteBirthDialog.this.isAdded()) {
                            return;
                        }

                        hideLoading();
                        // Only an exact "success" string updates the cached user info, shows the
                        // success toast and closes via onSaveSuccess.
                        if (!TextUtils.isEmpty(result) && result.equals("success")) {
                            UserInfo userInfo = PassportCore.getCurrentUserInfo();
                            userInfo.getLoginResponse().birthday = birthday;
                            PassportCore.updateUserInfo(userInfo);
                            ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_success);
                            onSaveSuccess();
                        } else if (result.startsWith("P00181")) {
                            int position = result.indexOf("#");
                            ConfirmDialog.showErrorDialog(activity, result.substring(position + 1), null);
                        } else {
                            ToastUtils.showToastRes(activity, R.string.psdk_half_info_save_failed);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    @Override
                    public void onFailure(Object data) {
                        if (!LiteBirthDialog.this.isAdded()) {
                            return;
                        }

                        hideLoading();
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
            }
        });
        PassportPingback.sendPingback("psprt_embed_bith");

        return createDialog(contentView);
    }

    /**
     * Compares against a fresh Calendar rather than the today field, so the check uses the time of
     * the save tap. Months are zero-based, as in Calendar. For a current date of 2024-03-10, year
     * 2024 with month 3 fails the month test, and month 2 with day 11 fails the day test.
     */
    private boolean isDateValid() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        if (year > calendar.get(Calendar.YEAR)) {
            ToastUtils.showToast(activity, activity.getString(R.string.psdk_half_info_year_cant_set_future));
            return false;
        }

        if (year == calendar.get(Calendar.YEAR)) {
            if (month > calendar.get(Calendar.MONTH)) {
                ToastUtils.showToast(activity, activity.getString(R.string.psdk_half_info_month_cant_set_future));
                return false;
            }

            if (month == calendar.get(Calendar.MONTH)
                    && day > calendar.get(Calendar.DAY_OF_MONTH)) {
                ToastUtils.showToast(activity, activity.getString(R.string.psdk_half_info_day_cant_set_future));
                return false;
            }
        }
        // Adds one to the zero-based month and pads it to two digits, but leaves the day unpadded.
        // Month 0, day 5 of 1990 gives "1990-01-5", and month 9 gives "10". The parsed value is
        // stored as a string in birthday.
        birthday = String.valueOf(EditInfoHelper.parseBirthDate(year + "-" + ((month < 9 ? "0" + (month + 1) : month + 1 + "") + "-" + day)));
        return true;
    }

    /**
     * Clears the birthday-required preference, then dismisses the dialog.
     */
    private void onSaveSuccess() {
        PassportPrefs.setBirthdayRequired(false);
        dismissDialog();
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
     * Cancelling only dismisses the dialog, unlike the close button, which finishes the activity.
     */
    @Override
    protected void onCancel() {
        dismissDialog();
    }
}
