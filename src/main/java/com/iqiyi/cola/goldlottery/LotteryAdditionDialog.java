/*
 * Dialog fragment that shows one text message in a centered popup of fixed width. setMessage must
 * be called before the view is created, because onCreateView copies the message into the text view
 * only once.
 */
package com.iqiyi.cola.goldlottery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.iqiyi.cola.R;
import com.iqiyi.cola.util.DensityUtil;
import com.iqiyi.dialog.BaseDialogFragment;

public class LotteryAdditionDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout attributes on the layout's root are not applied;
        // onConfigWindow sets the window size instead.
        View view = inflater.inflate(R.layout.dialog_lottery_addition, null);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setText(message);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.Dialog_Lottery);
    }

    private TextView contentView;
    private String message;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public LotteryAdditionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onConfigWindow(WindowManager.LayoutParams attributes) {
        attributes.gravity = Gravity.CENTER;
        // 260 dp is converted to pixels for the current context, and the height follows the
        // content.
        attributes.width = DensityUtil.dpToPx(getContext(), 260.0F);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
