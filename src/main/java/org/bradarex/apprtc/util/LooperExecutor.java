package org.bradarex.apprtc.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs the signalling work on one thread of its own, in order: requestStart starts the thread,
 * requestStop ends it after the work already queued.
 */
public class LooperExecutor implements Executor {
    private HandlerThread thread;
    private Handler handler;

    public synchronized void requestStart() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("LooperExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void requestStop() {
        if (thread == null) {
            return;
        }
        thread.quitSafely();
        thread = null;
        handler = null;
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (handler == null) {
            return;
        }
        handler.post(command);
    }
}
