/*
 * Countdown timer that does nothing on each tick and, when time runs out, calls the
 * CountdownFinishListener given to setListener, if one is set.
 */
package com.iqiyi.pui.util;

import android.os.CountDownTimer;

public class SmsCountdownTimer extends CountDownTimer {

    public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // With no listener the finish passes silently; the listener may be set or replaced at any
        // point before the countdown ends.
        if (listener != null) listener.onCountdownFinished();
    }

    private CountdownFinishListener listener;

    public void setListener(CountdownFinishListener listener) {
        this.listener = listener;
    }

    public interface CountdownFinishListener {
        void onCountdownFinished();
    }
}
