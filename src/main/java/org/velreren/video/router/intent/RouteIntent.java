package org.velreren.video.router.intent;

import android.support.annotation.Keep;

/**
 * What a route start carries: the URL it was made from. Interceptors see every start as one.
 */
@Keep
public class RouteIntent {
    private String mUrl;

    public RouteIntent(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
