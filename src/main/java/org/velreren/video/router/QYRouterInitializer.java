/*
 * Applies the options held in a Builder to the router's global singletons in one init() call: the
 * logging and debug printers, the thread pool, ActivityRouter's context, its extension handlers
 * and dynamic router, and RouteTableManager's component-route switch. When autoInitRouterTable is
 * set, it then fills the route and mapping tables. It does this at once, or, if
 * RouterConfig.asyncInit is true, through a callback stored for later while RouterInit.init() runs
 * on the thread pool.
 */
package org.velreren.video.router;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.List;

import org.velreren.video.router.a.BizRouteHandler;
import org.velreren.video.router.dynamic.DynamicRouter;
import org.velreren.video.router.router.ActivityRouter;
import org.velreren.video.router.router.InitCallback;
import org.velreren.video.router.router.RouteTableManager;
import org.velreren.video.router.router.RouterConfig;
import org.velreren.video.router.router.RouterInit;
import org.velreren.video.router.utils.RouterDebug;
import org.velreren.video.router.utils.RouterLog;
import org.velreren.video.router.utils.ThreadUtils;

/**
 * 路由初始化器
 */
@Keep
public class QYRouterInitializer {
    private Builder mBuilder;

    public QYRouterInitializer(Builder builder) {
        mBuilder = builder;
    }

    /**
     * 初始化日志、线程池、ActivityRouter 以及路由表
     */
    public void init() {
        // Logging is configured first so the later steps already use the chosen printer and
        // switch.
        RouterLog.setLogEnabled(mBuilder.logEnabled);
        if (mBuilder.logPrinter != null) {
            RouterLog.setLogPrinter(mBuilder.logPrinter);
        }
        if (mBuilder.debugPrinter != null) {
            RouterDebug.setDebugPrinter(mBuilder.debugPrinter);
        }

        // The pool has to be installed before ThreadUtils.execute below, or the async init runs on
        // whatever pool ThreadUtils already had.
        if (mBuilder.threadPool != null) {
            ThreadUtils.setThreadPool(mBuilder.threadPool);
        }
        ActivityRouter.getInstance().init(mBuilder.context);

        if (mBuilder.extendBizRouters != null) {
            ActivityRouter.getInstance().initExtendBizRouters(mBuilder.extendBizRouters);
        }

        // Only the flag decides here; if it is true but dynamicRouter is null,
        // ActivityRouter.isDynamicRouterEnable() still returns false.
        if (mBuilder.dynamicRouterEnabled) {
            ActivityRouter.getInstance().setDynamicRouter(mBuilder.dynamicRouter);
        }

        RouteTableManager.getInstance().setComponentRoutesEnabled(mBuilder.componentRoutes);

        if (mBuilder.autoInitRouterTable) {
            if (RouterConfig.asyncInit) {
                // In async mode the tables are not filled here; initRouterTable runs only when
                // RouterConfig.initCallback.onInit() is called.
                RouterConfig.initCallback = new InitCallback() {
                    @Override
                    public void onInit() {
                        initRouterTable();
                    }
                };
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        RouterInit.init();
                    }
                }, "initRouter");
            } else {
                initRouterTable();
            }
        }
    }

    /**
     * Both tables come from RouteTableManager's singleton, so the entries land in the same maps
     * ActivityRouter reads.
     */
    private void initRouterTable() {
        GlobalRouterAutoRegister.initRouterTable(RouteTableManager.getInstance().getRouteTable());
        GlobalRouterAutoRegister.initMappingTable(RouteTableManager.getInstance().getMappingTable());
    }

    public static class Builder {
        private Context context;
        private boolean dynamicRouterEnabled;
        private boolean componentRoutes;
        private List<BizRouteHandler> extendBizRouters;
        private DynamicRouter dynamicRouter;
        private boolean logEnabled;
        private RouterLog.LogPrinter logPrinter;
        private RouterDebug.DebugPrinter debugPrinter;
        private boolean autoInitRouterTable;
        private ThreadUtils.IThreadPool threadPool;
    }
}
