/*
 * Confirmation dialog for a cache setting. It stores its title and button labels through chained
 * setters and copies them into the views in onCreateView. Cancel only dismisses. Confirm dismisses
 * and then calls onConfirm on the listener, if one is set. It does not override onConfigWindow, so
 * window placement and size are left to BaseDialogFragment.
 */
package com.iqiyi.cola.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.cola.R;
import com.iqiyi.dialog.BaseDialogFragment;

public class CacheSettingDialog extends BaseDialogFragment implements View.OnClickListener{
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;

    private String cancelText;
    private String confirmText;
    private String title;

    private CacheSettingDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the layout root's own size does not decide the window size.
        View view = inflater.inflate(R.layout.dialog_setting_cache, null);

        cancelButton = view.findViewById(R.id.cancel);
        confirmButton = view.findViewById(R.id.confirm);
        titleView = view.findViewById(R.id.title);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Values stored before creation are used here. A null title or label shows as empty.
        titleView.setText(title);

        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);

        return view;
    }

    /**
     * Only stores the value. It affects the dialog only if called before onCreateView.
     */
    public CacheSettingDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CacheSettingDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CacheSettingDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel gives no callback, so a caller cannot tell a cancel from the dialog being
        // dismissed.
        if (id == R.id.cancel) {
            dismiss();
        }else if (id == R.id.confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public CacheSettingDialog setListener(CacheSettingDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Has a single callback, reached only through the confirm button.
     */
    public interface CacheSettingDialogListener {
        public void onConfirm();
    }
}
