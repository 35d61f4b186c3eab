/*
 * A centred, untitled dialog fragment with a transparent background for confirming logout.
 * onCreateView inflates the layout and styles the dialog window; onResume binds the views, loads a
 * fixed remote image into the container view, and wires the buttons. The left control only closes
 * the dialog. The right one first runs the listener given to setRightClickListener, if any, then
 * closes it.
 */
package com.iqiyi.h.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.iqiyi.passport.util.Logger;
import com.iqiyi.psdkbase.res.R;

import psdk.view.PDV;
import psdk.view.PRL;

public class LogoutFragment extends DialogFragment {
    private View rootView;
    private TextView tvRight;
    private PRL tvLeft;
    private View.OnClickListener rightClickListener;

    @Override
    public void onResume() {
        // Runs before super.onResume on every resume, so the click listeners and the image are set
        // again each time the fragment returns.
        bindViews();
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.psdk_logout, container, false);
        // The no-title feature is requested here, before the dialog's content is set.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    private void bindViews() {
        tvLeft = (PRL) rootView.findViewById(R.id.tv_left);
        tvRight = (TextView)rootView.findViewById(R.id.tv_right);
        PDV pdv = (PDV) rootView.findViewById(R.id.container);
        pdv.setImageURI(Uri.parse("http://images.example/common/20190605/f2b7ef8081964bf99bf4da459b487b95.png"));
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives a null View and runs before the dialog is dismissed.
                if (rightClickListener != null) {
                    rightClickListener.onClick(null);
                }
                dismiss();
            }
        });
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Exceptions from showing are logged and swallowed, so a failed show just leaves no
            // dialog.
            super.show(manager, tag);
        } catch (Exception ex) {
            Logger.log("logout fragment", ex.getMessage());
        }
    }
}
