/*
 * Drives a six-box SMS code entry, in which each EditText holds one digit and currentIndex marks
 * the box being typed into. DigitTextWatcher moves currentIndex forward when a box gains a digit
 * and back when an earlier box is emptied, disabling or re-enabling the matching underline view. A
 * multi-digit code passed to setCode goes in one digit per box: each box's watcher writes the next
 * digit from remainingCode into the following box. Filling the sixth box calls
 * callback.onVerifyClick, and the resend button and keyboard requests are passed to the same
 * callback.
 */
package com.iqiyi.login.sms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passport.util.Logger;
import com.iqiyi.account.res.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SmsCodeViewHolder {
    /**
     * codeBoxes and lineViews are index-aligned with six entries each, and currentIndex stays
     * within 0 to 5.
     */
    public ArrayList<EditText> codeBoxes;
    public TextView sendCodeButton;
    public TextView phoneText;
    public ArrayList<View> lineViews;
    public int currentIndex;
    public SmsLoginCallback callback;
    /**
     * Digits of a pasted code not yet placed; null or empty when none are waiting.
     */
    public String remainingCode;
    /**
     * While true, a delete key press only resets the underlines through clearHandler and empties
     * no box.
     */
    public boolean isClearing = false;
    public Runnable clearRunnable = new Runnable() {
        public void run() {
            SmsCodeViewHolder.this.clearHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Runs on the main looper. Message 0 cancels any posted clearRunnable, re-enables every
     * underline, clears their selected state and ends clearing; the text in the boxes is left as
     * it is.
     */
    public Handler clearHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeCallbacks(SmsCodeViewHolder.this.clearRunnable);
                Iterator<View> it = SmsCodeViewHolder.this.lineViews.iterator();
                while (it.hasNext()) {
                    View view = it.next();
                    view.setEnabled(true);
                    view.setSelected(false);
                }
                SmsCodeViewHolder.this.isClearing = false;
                return;
            }
            super.handleMessage(msg);
        }
    };

    public SmsCodeViewHolder(View rootView, SmsLoginCallback callback2) {
        this.callback = callback2;
        this.codeBoxes = new ArrayList<>();
        this.lineViews = new ArrayList<>();
        this.currentIndex = 0;
        this.codeBoxes.add((EditText) rootView.findViewById(R.id.enter_pwd_block1));
        this.codeBoxes.add((EditText) rootView.findViewById(R.id.enter_pwd_block2));
        this.codeBoxes.add((EditText) rootView.findViewById(R.id.enter_pwd_block3));
        this.codeBoxes.add((EditText) rootView.findViewById(R.id.enter_pwd_block4));
        this.codeBoxes.add((EditText) rootView.findViewById(R.id.enter_pwd_block5));
        this.codeBoxes.add((EditText) rootView.findViewById(R.id.enter_pwd_block6));
        this.lineViews.add(rootView.findViewById(R.id.vcode_line1));
        this.lineViews.add(rootView.findViewById(R.id.vcode_line2));
        this.lineViews.add(rootView.findViewById(R.id.vcode_line3));
        this.lineViews.add(rootView.findViewById(R.id.vcode_line4));
        this.lineViews.add(rootView.findViewById(R.id.vcode_line5));
        this.lineViews.add(rootView.findViewById(R.id.vcode_line6));
        Iterator<EditText> it = this.codeBoxes.iterator();
        while (it.hasNext()) {
            EditText pwdBox = it.next();
            pwdBox.addTextChangedListener(new DigitTextWatcher());
            // Whichever box gains focus, the keyboard is requested for the current box.
            pwdBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        SmsCodeViewHolder.this.callback.showKeyboard(SmsCodeViewHolder.this.getCurrentBox());
                    }
                }
            });
            pwdBox.setKeyListener(new KeyListener() {
                public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // While clearing, delete only resets the underlines. Otherwise it empties
                        // the current box if it is filled (all six full), else the box before
                        // currentIndex, whose watcher steps the index back. The key is consumed
                        // either way.
                        if (SmsCodeViewHolder.this.isClearing) {
                            SmsCodeViewHolder.this.clearHandler.sendEmptyMessage(0);
                        } else if (SmsCodeViewHolder.this.currentIndex != 0) {
                            // Example: at index 3 with box 3 empty, box 2 is cleared and its
                            // watcher moves the index to 2. At index 5 with box 5 filled, box 5 is
                            // cleared and the index stays at 5.
                            int target = SmsCodeViewHolder.this.getCurrentBox().length() > 0 ? SmsCodeViewHolder.this.currentIndex : SmsCodeViewHolder.this.currentIndex - 1;
                            SmsCodeViewHolder.this.codeBoxes.get(target).setText((CharSequence) null);
                        }
                        return true;
                    } else if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
                        return false;
                    } else {
                        // A hardware digit key is appended to the current box, and returning false
                        // lets normal key handling continue.
                        SmsCodeViewHolder.this.getCurrentBox().getText().append("" + (keyCode - KeyEvent.KEYCODE_0));
                        return false;
                    }
                }

                // Reports a number input type, so the soft keyboard opens in numeric mode.
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                    return false;
                }

                public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                    return false;
                }

                public void clearMetaKeyState(View view, Editable content, int states) {
                }
            });
            pwdBox.setFilters(new InputFilter[]{new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Rejects the whole insertion, by returning an empty string, if any character
                    // is not a digit; returning null accepts it unchanged. Example: "12a" is
                    // dropped entirely, while "12" passes here and the length filter then keeps
                    // only "1".
                    while (start < end) {
                        if (Character.isDigit(source.charAt(start))) {
                            start++;
                        } else {
                            return "";
                        }
                    }
                    return null;
                }
            }, new InputFilter.LengthFilter(1)});
        }
        // Tapping the row of boxes asks for the keyboard on the current box, not the tapped one.
        rootView.findViewById(R.id.enter_pwd_edits).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmsCodeViewHolder.this.callback.showKeyboard(SmsCodeViewHolder.this.getCurrentBox());
            }
        });
        this.phoneText = (TextView) rootView.findViewById(R.id.tv_sms_phone);
        this.sendCodeButton = (TextView) rootView.findViewById(R.id.tv_verify_code);
        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SmsCodeViewHolder.this.callback.onResendClick();
            }
        });
    }

    /**
     * currentIndex cannot leave 0 to 5: the watcher increments it only below 5 and decrements it
     * only above 0.
     */
    public EditText getCurrentBox() {
        return this.codeBoxes.get(this.currentIndex);
    }

    /**
     * data must be non-empty, since charAt(0) throws on an empty string. The first digit goes into
     * the current box and the rest waits in remainingCode. A one-character code leaves
     * remainingCode as it was. Example at index 0 with "123456": the watcher fills the boxes one
     * by one, and the last box triggers onVerifyClick.
     */
    public void setCode(String data) {
        Logger.log("SmsCodeViewHolder--> ", "the parse date is : ", data);
        char firstChar = data.charAt(0);
        if (data.length() > 1) {
            this.remainingCode = data.substring(1);
        }
        getCurrentBox().setText(String.valueOf(firstChar));
        getCurrentBox().setSelection(getCurrentBox().length());
    }

    private class DigitTextWatcher implements TextWatcher {
        /**
         * Filled by beforeTextChanged: lastBefore is how many characters are replaced and
         * lastCount is how many replace them.
         */
        int lastBefore;
        int lastCount;

        private DigitTextWatcher() {
            this.lastCount = 0;
            this.lastBefore = 0;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.lastCount = after;
            this.lastBefore = count;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // One character added, as when 0 characters are replaced by 1, means the box gained a
            // digit. Replacing one digit with another leaves both counts at 1 and matches neither
            // branch.
            if (this.lastCount == this.lastBefore + 1) {
                // A disabled underline marks the box as filled; the delete branch and clearHandler
                // enable it again.
                SmsCodeViewHolder.this.lineViews.get(SmsCodeViewHolder.this.currentIndex).setEnabled(false);
                // The last box calls onVerifyClick and keeps the index at 5. Any digits still in
                // remainingCode are dropped.
                if (SmsCodeViewHolder.this.currentIndex == 5) {
                    SmsCodeViewHolder.this.remainingCode = null;
                    SmsCodeViewHolder.this.callback.onVerifyClick();
                    return;
                }
                SmsCodeViewHolder.this.currentIndex++;
                SmsCodeViewHolder.this.getCurrentBox().requestFocus();
                // Fill the next box from the rest of a pasted code.
                if (SmsCodeViewHolder.this.remainingCode != null && SmsCodeViewHolder.this.remainingCode.length() > 0) {
                    char firstChar = SmsCodeViewHolder.this.remainingCode.charAt(0);
                    if (SmsCodeViewHolder.this.remainingCode.length() > 1) {
                        SmsCodeViewHolder.this.remainingCode = SmsCodeViewHolder.this.remainingCode.substring(1);
                    } else {
                        SmsCodeViewHolder.this.remainingCode = null;
                    }
                    // This setText fires the next box's watcher inside this call, so a pasted code
                    // fills the remaining boxes through nested callbacks.
                    SmsCodeViewHolder.this.getCurrentBox().setText(String.valueOf(firstChar));
                }
            } else if (this.lastCount == this.lastBefore - 1) {
                // At index 0, or when the current box itself is emptied, the index stays put, but
                // its underline is still re-enabled.
                if (SmsCodeViewHolder.this.currentIndex != 0 && s != SmsCodeViewHolder.this.getCurrentBox().getText()) {
                    SmsCodeViewHolder.this.currentIndex--;
                }
                SmsCodeViewHolder.this.lineViews.get(SmsCodeViewHolder.this.currentIndex).setEnabled(true);
                SmsCodeViewHolder.this.getCurrentBox().requestFocus();
            }
        }
    }
}
