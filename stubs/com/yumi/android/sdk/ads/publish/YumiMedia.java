// Stand-in for the Yumi ads SDK (com.yumi.android.sdk.ads, not served by any registry): a rewarded video that never
// becomes ready, so no reward is ever granted through it.
package com.yumi.android.sdk.ads.publish;

import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {
    private IYumiMediaListener listener;

    public void setMediaEventListener(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public boolean isMediaPrepared() {
        return false;
    }

    public void showMedia() {
        // No video without the SDK: nothing is shown and the listener hears nothing.
    }
}
