/*
 * Two-button dialog whose title and button labels are stored through chained setters and copied
 * into the views when the view is created. Clicking either button dismisses the dialog first and
 * then calls the matching listener method, if a listener was set. The window is centered, 260dp
 * wide, with its height following the content.
 */
package com.iqiyi.cola.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.cola.R;
import com.iqiyi.cola.util.DensityUtil;
import com.iqiyi.dialog.BaseDialogFragment;

public class AgreementDialog extends BaseDialogFragment implements View.OnClickListener{
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;

    private String cancelText;
    private String confirmText;
    private String title;

    private AgreementDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the size of the layout root is not used. Window size comes
        // from onConfigWindow instead.
        View view = inflater.inflate(R.layout.dialog_argreement, null);

        cancelButton = view.findViewById(R.id.cancel);
        confirmButton = view.findViewById(R.id.confirm);
        titleView = view.findViewById(R.id.title);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // A title or label left null shows as empty text.
        titleView.setText(title);

        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);

        return view;
    }

    /**
     * The setters only store values, so call them before the view is created. Later calls do not
     * reach the views already shown.
     */
    public AgreementDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public AgreementDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AgreementDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    protected void onConfigWindow(WindowManager.LayoutParams params) {
        params.gravity = Gravity.CENTER;
        // Width is converted from 260dp, so the pixel size scales with screen density. Height
        // wraps the content.
        params.width = DensityUtil.dpToPx(getContext(), 260);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss before calling back. Clicks on any other view with this listener
        // do nothing.
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }else if (id == R.id.confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    public AgreementDialog setListener(AgreementDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Implemented by the caller. Neither method is called when no listener is set.
     */
    public interface AgreementDialogListener {
        public void onConfirm();

        public void onCancel();
    }
}
