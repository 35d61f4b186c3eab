/*
 * Tests SmsCodeViewHolder on the inflated lite verify SMS layout, with a callback that records
 * each call as one letter in a shared StringBuilder: K for a keyboard request, V for verify, R for
 * resend. Each test drives the boxes through setCode, setText or a delete key event, then reads
 * back the joined box texts and currentIndex. Assertions strip every K, because keyboard requests
 * may come any number of times while focus moves, so only the V and R calls are counted.
 */
package com.iqiyi.login.sms;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passport.res.PassportResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The six SMS code boxes as the lite SMS verify dialog builds them on its layout: a pasted code
 * fills the boxes in order and the sixth digit asks the page to verify; non-digits never enter a
 * box; the send button asks for a resend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsCodeViewHolderTest {

    /**
     * Keeps the callback calls in the order they happened; a new test instance starts with an
     * empty builder.
     */
    private final StringBuilder events = new StringBuilder();
    private SmsCodeViewHolder holder;

    @Before
    public void inflate() {
        Application app = RuntimeEnvironment.getApplication();
        // Inflated with no parent, so the holder finds its boxes and send button in this detached
        // root.
        View root = View.inflate(app, PassportResources.Layout2.psdk_lite_verify_sms, null);
        holder = new SmsCodeViewHolder(root, new SmsLoginCallback() {
            @Override
            public void showKeyboard(View focusedView) {
                events.append("K");
            }

            @Override
            public void onVerifyClick() {
                events.append("V");
            }

            @Override
            public void onResendClick() {
                events.append("R");
            }
        });
    }

    /**
     * Joins the box texts in codeBoxes order, and an empty box adds nothing: boxes "1", "2" and
     * four empty ones give "12".
     */
    private String code() {
        StringBuilder sb = new StringBuilder();
        for (EditText box : holder.codeBoxes) {
            sb.append(box.getText());
        }
        return sb.toString();
    }

    @Test
    public void pastedCodeFillsBoxesAndVerifiesOnce() {
        holder.setCode("123456");
        assertEquals("123456", code());
        // After six digits the index rests on the last box, 5, and does not run past the six
        // boxes.
        assertEquals(5, holder.currentIndex);
        // With K removed, a length of 1 shows the sixth digit asked for verify exactly once.
        assertEquals(1, events.toString().replace("K", "").length());
        assertEquals("V", events.toString().replace("K", ""));
    }

    @Test
    public void deleteAfterAFullCodeClearsTheLastDigitFirst() {
        holder.setCode("123456");
        // Two deletes take "123456" to "1234", and the index ends on box 4.
        holder.getCurrentBox().onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("12345", code());
        holder.getCurrentBox().onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("1234", code());
        assertEquals(4, holder.currentIndex);
    }

    @Test
    public void nonDigitsAreDroppedAndSendAsksForResend() {
        // A letter on the first box is refused: the text stays empty and the index stays on 0.
        holder.getCurrentBox().setText("a");
        assertEquals("", code());
        assertEquals(0, holder.currentIndex);
        // Each accepted digit moves the current box on, so the second setText lands in the next
        // box and two digits leave the index at 2.
        holder.getCurrentBox().setText("1");
        holder.getCurrentBox().setText("2");
        assertEquals("12", code());
        assertEquals(2, holder.currentIndex);
        // With K removed, the click has to leave exactly one R and no V.
        holder.sendCodeButton.performClick();
        assertEquals("R", events.toString().replace("K", ""));
    }
}
