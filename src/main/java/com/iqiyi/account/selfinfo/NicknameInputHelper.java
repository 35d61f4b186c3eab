/*
 * Drives the nickname field: each edit is passed to the presenter, and the tip, clear button and
 * length counter are refreshed to match. The four public view fields are read by initEditText and
 * the watcher but never set here. The caller must assign them before calling initEditText, which
 * attaches the watcher.
 */
package com.iqiyi.account.selfinfo;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.avatar.EditInfoCallback;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.psdk.res.R;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;

public class NicknameInputHelper {

    public TextView tipText;
    public TextView countText;
    public ImageView clearButton;
    public EditText nameEditText;

    private BaseAccountActivity activity;
    private EditInfoCallback presenter;
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NicknameInputHelper(BaseAccountActivity activity, EditInfoCallback presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public void initEditText() {
        nameEditText.addTextChangedListener(new NicknameTextWatcher());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Puts the cursor after any text already in the field.
        nameEditText.setSelection(nameEditText.getText().length());
    }

    private class NicknameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = String.valueOf(s);

            presenter.onNicknameChanged(text);

            // Any edit hides the tip, so an earlier message does not linger while typing.
            tipText.setVisibility(View.INVISIBLE);

            // Empty text hides both the clear button and the counter.
            if  (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.INVISIBLE);
                countText.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                // nicknames longer than 30 are flagged in red
                if (NetworkUtils.countChars(text) > 30) {
                    // Over the limit, the counter turns red and a toast appears on every change.
                    // For example, typing a 31st and then a 32nd character shows it twice. At 30
                    // or fewer the counter goes back to the hint color.
                    countText.setTextColor(NetworkUtils.parseColor("#d0021b"));
                    ToastUtils.showToastRes(activity,
                            R.string.psdk_half_info_nickname_within_number);
                } else {
                    int color = activity.getResources().getColor(R.color.psdk_text_hint_color);
                    countText.setTextColor(color);
                }
                // The counter shows the countChars result through a format string and is
                // recomputed on every change.
                countText.setText(activity.getString(R.string.psdk_half_info_edit_num_count,
                        NetworkUtils.countChars(text)));
            }
        }

        @Override
        public void afterTextChanged(Editable s){}
    }
}
