/*
 * Turns the application's activity start and stop callbacks into app-level foreground and
 * background events for one listener. A single shared instance keeps the listener and a count of
 * started activities. The listener hears onForeground when the count rises from 0 to 1 and
 * onBackground when it falls back to 0. For example, A starts (1, foreground), B starts (2), A
 * stops (1), B stops (0, background).
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleMonitor {
    private static final AppLifecycleMonitor instance = new AppLifecycleMonitor();
    private ForegroundListener listener;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // number of currently started activities
        int count = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the 0 to 1 step reports foreground, so moving between activities inside the app
            // sends no event; the count only covers starts and stops seen after register.
            this.count++;
            if (this.count == 1 && AppLifecycleMonitor.this.listener != null) {
                AppLifecycleMonitor.this.listener.onForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            this.count--;
            if (this.count == 0 && AppLifecycleMonitor.this.listener != null) {
                AppLifecycleMonitor.this.listener.onBackground();
            }
        }
    };

    public interface ForegroundListener {
        void onBackground();

        void onForeground();
    }

    private AppLifecycleMonitor() {
    }

    public static AppLifecycleMonitor getInstance() {
        return instance;
    }

    public void register(Application application, ForegroundListener listener) {
        // The listener is stored before the callbacks are registered, so the first callback
        // already sees it; a later register replaces it.
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }
}
