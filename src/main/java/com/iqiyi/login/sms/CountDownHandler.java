/*
 * Runs a 60-second countdown on a Handler and holds its listener only weakly, so the handler does
 * not keep it alive. Message 1 is one tick and schedules the next tick a second later; message 2
 * cancels the countdown, resets it and reports finish.
 */
package com.iqiyi.login.sms;

import android.os.Handler;
import android.os.Message;

import com.iqiyi.passport.util.Logger;

import java.lang.ref.WeakReference;

public class CountDownHandler extends Handler {
    private WeakReference<CountdownListener> callbackRef;
    /**
     * Counts down from 60 and is set back to 60 on finish or cancel, so the next run starts fresh.
     */
    private int remainingSeconds = 60;

    public CountDownHandler(CountdownListener callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int i = this.remainingSeconds;
                // Starting from 60, the ticks report 59 down to 0, and the message after that
                // calls onFinish. If the listener has been collected, the chain stops without a
                // reset.
                if (i > 0) {
                    if (this.callbackRef.get() != null) {
                        try {
                            int remaining = i - 1;
                            this.remainingSeconds = remaining;
                            this.callbackRef.get().onTick(remaining);
                        } catch (Exception e) {
                            Logger.log("ReceiveSmsHandler", e.getMessage());
                        }
                        sendEmptyMessageDelayed(1, 1000);
                        break;
                    }
                } else {
                    if (this.callbackRef.get() != null) {
                        try {
                            this.callbackRef.get().onFinish();
                        } catch (Exception e) {
                            Logger.log("ReceiveSmsHandler", e.getMessage());
                        }
                    }
                    this.remainingSeconds = 60;
                    break;
                }
                break;
            case 2:
                this.remainingSeconds = 60;
                // Drops any pending tick, so no onTick follows the cancel.
                removeMessages(1);
                if (this.callbackRef.get() != null) {
                    this.callbackRef.get().onFinish();
                    break;
                }
                break;
        }
        super.handleMessage(msg);
    }

    public interface CountdownListener {
        void onTick(int secondsLeft);

        void onFinish();
    }
}
