// Stand-in for the Yumi ads SDK (com.yumi.android.sdk.ads, not served by any registry): the rewarded-video listener.
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {
    void onMediaIncentived();

    void onMediaExposure();

    void onMediaClicked();

    void onMediaClosed();
}
