/*
 * Contract for registry-route handlers: ActivityRouter calls canHandle on each, then handle on the
 * first that accepts.
 */
package org.velreren.video.router.a;

import android.content.Context;
import android.os.Bundle;

import org.velreren.video.router.d.RegistryBean;

/**
 * 动态路由Biz处理类,解析协议处理
 */
public interface BizRouteHandler {
    boolean canHandle(RegistryBean registryBean);

    void handle(Context context, RegistryBean registryBean, String url, Bundle extras);
}
