/*
 * Builds one HandlerContextOperations per provider on first request, under the provider's lock so
 * concurrent first calls share one instance. Its execute starts a single background HandlerThread
 * on first use and posts every runnable to that thread's looper, so tasks run one at a time in
 * posting order. The name argument is ignored. wrapContext returns the context unchanged, and
 * clearImage does nothing.
 */
package org.velreren.context.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

public class DefaultContextProvider implements ContextOperationsProvider {

    private ContextOperations operations = null;

    @Override
    public synchronized ContextOperations getOperations() {
        if (operations == null) {
            operations = new HandlerContextOperations();
        }
        return operations;
    }

    private static class HandlerContextOperations implements ContextOperations {

        private Handler handler = null;
        private HandlerThread thread = null;
        private final Object lock = new Object();

        @Override
        public void execute(Runnable runnable, String runnableName) {
            // the worker thread is created lazily on first use
            synchronized (lock) {
                if (thread == null) {
                    thread = new HandlerThread("QYContextExecutor");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
            handler.post(runnable);
        }

        @Override
        public Context wrapContext(Context context) {
            return context;
        }

        @Override
        public void clearImage(ImageView imageView) {
        }
    }
}
