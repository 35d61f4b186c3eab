// Stand-in for the Yumi ads SDK (com.yumi.android.sdk.ads, not served by any registry): one rewarded video that is
// always ready; showing it plays it through at once (exposure, reward, close), as a watched-to-the-end ad reports.
package com.yumi.android.sdk.ads.publish;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {
    private IYumiMediaListener listener;

    public void setMediaEventListener(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public boolean isMediaPrepared() {
        return true;
    }

    public void showMedia() {
        IYumiMediaListener l = listener;
        if (l == null) return;
        l.onMediaExposure();
        l.onMediaIncentived();
        l.onMediaClosed();
    }
}
