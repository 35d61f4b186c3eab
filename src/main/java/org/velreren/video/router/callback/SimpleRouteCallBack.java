/*
 * Each of the four route callbacks only logs its stage and the URL through LogUtils2 and changes
 * nothing else, so a subclass can override just the stages it cares about.
 */
package org.velreren.video.router.callback;

import android.content.Context;
import android.support.annotation.Keep;

import org.velreren.video.router.utils.LogUtils2;

/**
 * 路由启动回调接口简单实现
 */
@Keep
public class SimpleRouteCallBack implements IRouteCallBack {
    @Override
    public void notFound(Context context, String url) {
        LogUtils2.log("SimpleRouteCallBack ->not found:%s", url);
    }

    @Override
    public void beforeOpen(Context context, String url) {
        LogUtils2.log("SimpleRouteCallBack ->beforeOpen:%s", url);
    }

    @Override
    public void afterOpen(Context context, String url) {
        LogUtils2.log("SimpleRouteCallBack ->afterOpen:%s", url);
    }

    @Override
    public void error(Context context, String url, Throwable e) {
        LogUtils2.log("SimpleRouteCallBack ->error:%s", url);
    }
}
