/*
 * Full-screen popup that embeds a date picker set to the given year, month and day, and returns
 * the chosen date through an OnDateSetListener. The five-argument constructor delegates with
 * isRoleModify false, which only decides the OK button's label. OK delivers the picker's current
 * values, dismisses, then reports true to a fragment that implements BirthPickListener. Cancel
 * reports false and dismisses, and a tap on the root layout dismisses silently.
 */
package com.iqiyi.avatar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.passport.res.R;
import com.iqiyi.pui.page.BasePageFragment;

import psdk.view.PDatePicker;

/**
 * 日期选择页面
 */
public class DatePopupWindow extends PopupWindow {
    private BirthPickListener callback;

    public DatePopupWindow(Activity activity, BasePageFragment fragment,
                           final  DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        // Delegates with isRoleModify false, so the OK button keeps its layout text.
        this(activity, fragment, listener, year, month, day, false);
    }

    public DatePopupWindow(Activity activity, BasePageFragment fragment,
                           final  DatePickerDialog.OnDateSetListener listener, int year, int month, int day, boolean isRoleModify) {
        super(activity.getLayoutInflater().inflate(R.layout.psdk_date_modify_popup, null),
               ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(false);
        if(fragment instanceof BirthPickListener){
            callback = (BirthPickListener)fragment;
        }
        final LinearLayout layout = (LinearLayout) getContentView().findViewById(R.id.ll_picker);
        final TextView cancelView = (TextView) getContentView().findViewById(R.id.tv_cancel);
        final TextView okView = (TextView) getContentView().findViewById(R.id.tv_sexy_ok);
        if(isRoleModify){
            // In role-modify mode only the OK label changes, to the save string; the behaviour
            // stays the same.
            okView.setText(activity.getString(R.string.psdk_phone_my_account_save));
        }
        // The picker layout is inflated through an inflater cloned with a Holo Light themed
        // context, so the picker takes that theme whatever the activity's theme is.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        View content = LayoutInflater.from(activity).cloneInContext(context).inflate(R.layout.psdk_fragment_date, null, false);
        final PDatePicker picker = (PDatePicker) content.findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the picker's inner fields from taking focus.
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        picker.updateDate(year, month, day);
        layout.addView(content);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.onResult(false);
                }
                dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is used with no null check, so callers must supply one. It receives
                // the picker's values as they stand at the moment OK is pressed.
                listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                dismiss();
                if(callback!=null){
                    callback.onResult(true);
                }
            }
        });

        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * 选择结果
     */
    public interface BirthPickListener{
        /**
         * Called with true after the date has been delivered and with false on cancel.
         */
        public void onResult(boolean success);
    }
}
