package org.velreren.video.router.router;

import android.content.Context;
import android.support.annotation.Keep;

import org.velreren.video.router.intent.RouteIntent;

/**
 * 路由拦截器<p>
 * <ul>
 * <li>拦截器的顺序由注册顺序决定;</li>
 * <li>拦截器可以拦截有效的路由,也可以拦截无效的情况,所以也可用来实现自定义的路由功能</li>
 * </ul>
 */
@Keep
public interface IRouteInterceptor {
    /**
     * 拦截器职责链,处理路由的拦截
     *
     * @param context     上下文
     * @param routeIntent 路由意图
     * @return true: 停止路由；false: 不拦截，进行后续路由
     */
    boolean interceptor(Context context, RouteIntent routeIntent);
}
