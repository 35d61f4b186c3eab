/*
 * Callbacks for a route start: no route found, before and after opening, and an error with its
 * cause.
 */
package org.velreren.video.router.callback;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * 路由启动回调接口
 */
@Keep
public interface IRouteCallBack {
    void notFound(Context context, String url);

    void beforeOpen(Context context, String url);

    void afterOpen(Context context, String url);

    void error(Context context, String url, Throwable e);
}
