/*
 * Shows a login-problem feedback box with a text field and submits non-empty input through the
 * shared DefaultSendCallback. showFeedbackDialog inflates the layout and stores its EditText in
 * the feedbackInput field. The submit handler later reads that field through getInputText, so
 * showFeedbackDialog must run before any read. The submit button leaves the dialog open while the
 * field is empty.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.feedback.DefaultSendCallback;
import com.iqiyi.pui.dialog2.CustomDialog;

import org.velreren.android.video.ui.account.AccountResources;

public class FeedbackDialog {

    /**
     * Assigned on each showFeedbackDialog call and null until the first one.
     */
    private EditText feedbackInput;

    private void submitFeedback(Context context, String input) {
        DefaultSendCallback.getInstance().send(context, input);
    }

    /**
     * Reads the text at click time, so it reflects whatever the user typed after the dialog
     * opened.
     */
    private String getInputText() {
        String text;
        text = feedbackInput.getText().toString();
        return text;
    }

    public void showFeedbackDialog(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 引入窗口配置文件
        View view = inflater.inflate(AccountResources.layout.psdk_feedback_dialog, null);
        // Kept on the instance so the submit listener created below can read it later through
        // getInputText.
        feedbackInput = (EditText) view.findViewById(AccountResources.id.psdk_et_phone_num);

        // 创建对话框
        new CustomDialog.Builder(activity).setTitle(AccountResources.string.psdk_phone_my_account_login_problem_title)
                .setCustomView(view).setNegativeButton(AccountResources.string.psdk_phone_my_account_cancel, // 取消按钮
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeTextColor(activity.getResources().getColor(AccountResources.color.psdk_default_grean)).setPositiveButton(AccountResources.string.psdk_phone_my_account_login_problem_submit,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String feedbackText = getInputText();
                                // setDismissOnClick(false) keeps the dialog up on submit, so an
                                // empty field just leaves it open. Any non-empty text, even spaces
                                // only, closes the dialog and is then sent.
                                if (feedbackText.length() != 0) {
                                    dialog.dismiss();
                                    submitFeedback(activity, feedbackText);
                                }
                            }
                        }).setPositiveTextColor(Color.parseColor("#999999")).setDismissOnClick(false)
                .setCancelOnTouchOutside(Boolean.valueOf(false)).show();
    }
}
