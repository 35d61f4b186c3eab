/*
 * A plain Dialog whose whole content is one centered TextView holding the registration success
 * string, with equal padding on all sides.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountResources;

/**
 * Shown over the profile page right after a new account was registered; a tap anywhere closes it.
 */
public class RegisterSuccessDialog extends Dialog {

    public RegisterSuccessDialog(Activity activity) {
        super(activity);
        TextView message = new TextView(activity);
        message.setText(AccountResources.string.psdk_phone_my_account_reg_success);
        message.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels and truncates through the cast: density 1.5 gives 36 and
        // density 2.75 gives 66.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(message);
        // A touch outside the dialog cancels it as well, in addition to the tap on the text.
        setCanceledOnTouchOutside(true);
    }
}
