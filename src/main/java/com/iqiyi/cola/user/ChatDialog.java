/*
 * Chat confirmation dialog of fixed size, 260 by 129dp and centered. Title, labels and optional
 * styling of the confirm button are stored through chained setters and applied in onCreateView.
 * Cancel only dismisses. Confirm dismisses and then calls onConfirm on the listener if one is set.
 * Setter calls made after the view exists do not change what is shown.
 */
package com.iqiyi.cola.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ChatDialog extends BaseDialogFragment implements View.OnClickListener{
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleView;


    private String title;
    private String cancelText;
    private String confirmText;
    /**
     * 0 means no override, so the confirm button keeps the background from the layout.
     */
    private int backgroundRes = 0;
    /**
     * Empty means no override of the confirm button's text color.
     */
    private String textColor = "";

    private ChatDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the window size comes only from onConfigWindow.
        View view = inflater.inflate(R.layout.dialog_chat, null);
        cancelButton = view.findViewById(R.id.cancel);
        confirmButton = view.findViewById(R.id.confirm);
        titleView = view.findViewById(R.id.title);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        titleView.setText(title);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        // The background is replaced only for a nonzero resource id. For example, 0 leaves the
        // layout's drawable in place.
        if (backgroundRes != 0)
            confirmButton.setBackgroundResource(backgroundRes);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown string. A null or empty value skips the call.
        if (!TextUtils.isEmpty(textColor))
            confirmButton.setTextColor(Color.parseColor(textColor));
        return view;
    }

    public ChatDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChatDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ChatDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ChatDialog setBackgroundRes(int res) {
        this.backgroundRes = res;
        return this;
    }

    /**
     * Must be a string Color.parseColor can read, or onCreateView throws.
     */
    public ChatDialog setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Cancel dismisses without notifying the listener.
            dismiss();
        }else if (id == R.id.confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    protected void onConfigWindow(WindowManager.LayoutParams params) {
        params.gravity = Gravity.CENTER;
        params.width = DensityUtil.dpToPx(getContext(), 260);
        // Both sides are converted from dp, so the box keeps the same proportions at every
        // density. Content taller than 129dp is cut off by the fixed height.
        params.height = DensityUtil.dpToPx(getContext(), 129);
    }

    public ChatDialog setListener(ChatDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ChatDialogListener {
        public void onConfirm();
    }
}
