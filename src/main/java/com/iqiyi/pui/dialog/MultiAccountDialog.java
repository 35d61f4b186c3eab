/*
 * A DialogFragment on which setData is called before it is shown, because onCreateDialog builds on
 * the stored activity and falls back to getActivity only when that is null. The dialog is a single
 * message with one OK button that has no click listener, so the button just closes it. Every
 * dismissal is forwarded to the dismiss listener.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.multiaccount.DeviceLogin;

import org.velreren.android.video.ui.account.R;

/**
 * Offers the other account of this device after a device login (OWV.onMultiAccountInfo); the
 * dismiss listener runs when the dialog goes away.
 */
public class MultiAccountDialog extends DialogFragment {

    private View.OnClickListener dismissListener;
    private DeviceLogin.Presenter presenter;
    private MultiAccountInfo info;
    private Activity activity;

    public void setDismissListener(View.OnClickListener listener) {
        this.dismissListener = listener;
    }

    public void setData(DeviceLogin.Presenter presenter, MultiAccountInfo info, Activity activity) {
        this.presenter = presenter;
        this.info = info;
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message format receives this empty string as its account argument.
        String account = "";
        return new AlertDialog.Builder(activity != null ? activity : getActivity())
                .setMessage(getString(R.string.psdk_use_account_login, account))
                .setPositiveButton(R.string.psdk_btn_OK, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // The listener receives a null View, so its onClick must not use its argument.
            dismissListener.onClick(null);
        }
    }
}
