/*
 * Hands out the callback that ImageLoader reports to on each load, falling back to a shared no-op
 * callback while the static tracker field is null.
 */
package org.velreren.basecore.image;

public class TrackerHolder {
    private static final TrackerCallback noopTracker = new TrackerCallback() {
        @Override
        public void report() {
        }
    };

    private static TrackerCallback tracker;

    public static TrackerCallback getTracker() {
        if (tracker == null) {
            return noopTracker;
        }
        return tracker;
    }

    public interface TrackerCallback {
        void report();
    }
}
