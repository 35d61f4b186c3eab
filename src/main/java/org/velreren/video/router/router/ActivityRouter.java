/*
 * Process-wide singleton that launches routes. A URL or QYIntent goes through lazy init
 * (RouterInit, RouteTableLoader), then the registered interceptors in order, then
 * RouteTableManager.resolveIntent. After that, either an Activity is started from the resolved
 * Android Intent, or, for TYPE_EXTEND, the registry JSON in the extras is parsed and passed to the
 * first matching BizRouteHandler. The route and mapping tables live in RouteTableManager, while
 * this class keeps the application context, interceptors, extension handlers and dynamic router.
 * Outcomes are reported through an optional IRouteCallBack as beforeOpen/afterOpen, notFound or
 * error.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.velreren.video.router.a.BizRouteHandler;
import org.velreren.video.router.b.RouteRuleValidator;
import org.velreren.video.router.callback.IRouteCallBack;
import org.velreren.video.router.d.RegistryBean;
import org.velreren.video.router.d.RegistryParser;
import org.velreren.video.router.dynamic.DynamicConfig;
import org.velreren.video.router.dynamic.DynamicRouter;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.utils.RouterLog;

@Keep
public class ActivityRouter {

    public static final String DEFAULT_SCHEME = "sampleapp";
    public static final String DEFAULT_CENTER_HOST = "video.center.example";

    public static final String DEFAULT_REGISTER = DEFAULT_SCHEME + "://router/";

    /**
     * Extras key under which handleExtendBizRoute looks for the registry JSON.
     */
    public static final String REG_KEY = "reg_key";
    private static final String TAG = "ActivityRouter";

    // 是否已初始化
    private boolean isInit = false;

    /**
     * Consulted in registration order; the first one that returns true stops the launch.
     */
    private List<IRouteInterceptor> mRouteInterceptors = new ArrayList<>(3);
    /**
     * Order matters: handleExtendBizRoute uses the first handler whose canHandle accepts.
     */
    private List<BizRouteHandler> mBizHandlerList = new ArrayList<>();

    // 缓存获取的上下文
    private Context mBaseContext;
    private DynamicRouter mDynamicRouter;

    private ActivityRouter() {
    }

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialization runs only once, so only one instance is ever made.
     */
    private static class SingletonHolder {
        private static final ActivityRouter INSTANCE = new ActivityRouter();
    }

    /**
     * 获取单例类
     *
     * @return 单例对象
     */
    public static ActivityRouter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 保存传入上下文的ApplicationContext，只在首次调用时生效
     *
     * @param context context
     */
    public void init(Context context) {
        // A null context is ignored and leaves the router uninitialized, so a later call can still
        // set it.
        if (context == null) {
            return;
        }

        // Only the first non-null context counts; its application context is kept so that no
        // Activity is held by the router.
        if (!isInit) {
            mBaseContext = context.getApplicationContext();
            isInit = true;
        }
    }

    public void initDynamicRoutes(List<DynamicConfig> dynamicRoutes) {
        // Without a dynamic router the list is ignored.
        if (isDynamicRouterEnable()) {
            RouteTableManager.getInstance().initDynamicRoutes(mBaseContext, dynamicRoutes);
        }
    }

    public void addComponentRoutes(List<DynamicConfig> componentRoutes) {
        RouteTableManager.getInstance().addComponentRoutes(componentRoutes);
    }

    /**
     * 注册某个动态路由
     *
     * @param bizRouteHandler BizRouteHandler
     */
    public void registerExtendBizRouter(BizRouteHandler bizRouteHandler) {
        // Null entries may be added; handleExtendBizRoute skips them.
        mBizHandlerList.add(bizRouteHandler);
    }

    public void initExtendBizRouters(List<BizRouteHandler> bizRouters) {
        // Appends and keeps duplicates; bizRouters must not be null, since addAll would throw.
        mBizHandlerList.addAll(bizRouters);
    }

    protected List<BizRouteHandler> getExtendBizRouters() {
        return mBizHandlerList;
    }

    public boolean isDynamicRouterEnable() {
        // Enablement is simply whether a DynamicRouter has been set.
        return mDynamicRouter != null;
    }

    public DynamicRouter getDynamicRouter() {
        return mDynamicRouter;
    }

    public void setDynamicRouter(DynamicRouter dynamicRouter) {
        mDynamicRouter = dynamicRouter;
    }

    /**
     * 添加mapping表
     *
     * @param mappingTable 给路由添加一个mapping表
     * @deprecated use {@link #addMappingTable} instead
     */
    @Deprecated
    public void addMapingTable(Map<String, String> mappingTable) {
        addMappingTable(mappingTable);
    }

    /**
     * 添加mapping表
     *
     * @param mappingTable 给路由添加一个mapping表
     */
    public void addMappingTable(Map<String, String> mappingTable) {
        // Entries are copied into RouteTableManager's shared table; existing keys are overwritten
        // and a null map is ignored.
        if (mappingTable != null) {
            RouteTableManager.getInstance().getMappingTable().putAll(mappingTable);
        }
    }

    public Map<String, String> getMappingTable() {
        return RouteTableManager.getInstance().getMappingTable();
    }

    /**
     * 获取路由表
     * @return 路由表
     */
    public Map<String, String> getRouteTable() {
        return RouteTableManager.getInstance().getRouteTable();
    }

    /**
     * 获取初始化 ActivityRouter 时的上下文对象
     *
     * @return 上下文
     */
    public Context getContext() {
        return mBaseContext;
    }

    /**
     * 添加路由拦截器
     *
     * @param interceptor 路由拦截器
     */
    public void addRouteInterceptor(IRouteInterceptor interceptor) {
        if (interceptor != null) {
            mRouteInterceptors.add(interceptor);
        }
    }

    /**
     * 初始化ActivityRouter 路由表，初始化的同时我们会做一次规则校验，错误的形式的路由配置将无法添加到路由表中
     * example:
     * <pre class="prettyprint">
     * ActivityRouter.getInstance().initActivityRouterTable(new IRouterTableInitializer() {
     *
     *     {@literal @}Override
     *     public void initRouterTable(Map{@literal <}String, String{@literal >} routerTable) {
     *         routerTable.put(routerRules, activityName);
     *
     *         ...
     *     }
     * });
     * </pre>
     *
     * @param routerTableInitializer 路由表
     */
    public void initActivityRouterTable(IRouterTableInitializer routerTableInitializer) {
        if (routerTableInitializer != null) {
            // The initializer writes straight into the shared table, and the scan below then
            // checks every key in it, not just the new ones.
            Map<String, String> routerTable = getRouteTable();
            routerTableInitializer.initRouterTable(routerTable);

            Iterator<String> iterator = routerTable.keySet().iterator();
            while (iterator.hasNext()) {
                String routeRule = iterator.next();
                if (!RouteRuleValidator.isValidRule(routeRule)) {
                    RouterLog.w(TAG, "initActivityRouterTable, found invalid scheme=" + routeRule);
                    // Removing through the iterator avoids ConcurrentModificationException during
                    // the scan.
                    iterator.remove();
                }
            }

        }
    }

    public void start(Context baseActivity, String url) {
        start(baseActivity, url, null, null);
    }

    public void start(Context baseActivity, String url, IRouteCallBack routeCallBack) {
        start(baseActivity, url, routeCallBack, null);
    }

    public void start(Context baseActivity, String url, Bundle bundle) {
        start(baseActivity, url, null, bundle);
    }

    public void start(Context baseActivity, String url, IRouteCallBack routeCallBack, Bundle bundle) {
        // Both lazy-init calls run before createIntent so that, in async mode, RouteTableLoader
        // has run its loader before the lookup.
        RouterInit.init();
        RouteTableLoader.ensureInitialized();
        // The intent built here decides, through isStartForResult, which launch path follows.
        QYIntent qyIntent = RouteTableManager.getInstance().createIntent(baseActivity, url);
        Bundle routeBundle = null;
        if (bundle != null) {
            qyIntent.addExtras(bundle);
            // A nested bundle under 'ACTIVITY_OPTIONS' becomes the launch options; the whole
            // bundle, options included, is also copied into the extras.
            routeBundle = bundle.getBundle("ACTIVITY_OPTIONS");
        }
        // The for-result path needs an Activity; with any other context the call only logs a
        // warning and no callback runs.
        if (qyIntent.isStartForResult()) {
            if (baseActivity instanceof Activity) {
                startForResult((Activity) baseActivity, qyIntent, routeCallBack);
            } else {
                RouterLog.w(TAG, "startForResult failed, param 'context' is not instance of Activity");
            }
        } else {
            start(baseActivity, qyIntent, routeCallBack, routeBundle);
        }
    }

    public void start(Context baseActivity, QYIntent qyIntent) {
        start(baseActivity, qyIntent, null, null);
    }

    public void start(Context baseActivity, QYIntent qyIntent, IRouteCallBack routeCallBack) {
        start(baseActivity, qyIntent, routeCallBack, null);
    }

    /**
     * 跳转到指定的activity页面
     *
     * @param baseActivity  发起跳转的上下文
     * @param qyIntent      包含有目标Activity的跳转信息
     * @param routeCallBack 路由回调，可为null
     * @param bundle        bundle
     */
    public void start(Context baseActivity, QYIntent qyIntent, IRouteCallBack routeCallBack, Bundle bundle) {
        RouterInit.init();
        RouteTableLoader.ensureInitialized();

        // A null intent is reported through error with an empty URL and the base context.
        if (qyIntent == null) {
            RouterLog.w(TAG, "start failed, param qyIntent is null !");
            if (routeCallBack != null) {
                routeCallBack.error(mBaseContext, "", new NullPointerException("Invalid parameter qyIntent"));
            }
            return;
        }

        // The interceptor scan holds this router's monitor; an intercepted launch returns without
        // any callback.
        synchronized (this) {
            if (mRouteInterceptors.size() > 0) {
                for (IRouteInterceptor interceptor : mRouteInterceptors) {
                    if (interceptor != null && interceptor.interceptor(baseActivity, qyIntent)) {
                        RouterLog.i(TAG, "start failed, intercepted by interceptors !");
                        return;
                    }
                }
            }
        }

        try {
            Activity activity = null;
            if (baseActivity instanceof Activity) {
                activity = (Activity) baseActivity;
            }
            // resolveIntent may return a different QYIntent; if it returns null, enterActivity
            // throws a NullPointerException, the catch below reports it, and the null check there
            // falls back to an empty URL.
            qyIntent = RouteTableManager.getInstance().resolveIntent(baseActivity, qyIntent);
            enterActivity(activity, qyIntent, routeCallBack, bundle);
        } catch (Exception e) {
            // Anything thrown during resolution or launch, including exceptions from beforeOpen or
            // afterOpen themselves, ends up here as an error callback.
            RouterLog.w(TAG, "start failed, exception = " + e);
            if (routeCallBack != null) {
                routeCallBack.error(mBaseContext, qyIntent != null ? qyIntent.getUrl() : "", e);
            }
        }
    }

    public void startForResult(Fragment fragment, QYIntent qyIntent) {
        startForResultInternal(fragment, qyIntent, null);
    }

    public void startForResult(Activity activity, QYIntent qyIntent) {
        startForResultInternal(activity, qyIntent, null);
    }

    public void startForResult(Fragment fragment, QYIntent qyIntent, IRouteCallBack routeCallBack) {
        startForResultInternal(fragment, qyIntent, routeCallBack);
    }

    public void startForResult(Activity activity, QYIntent qyIntent, IRouteCallBack routeCallBack) {
        startForResultInternal(activity, qyIntent, routeCallBack);
    }

    /**
     * 跳转到指定的activity页面，能够从该页面返回数据
     *
     * @param qyIntent 包含有目标Activity的跳转信息
     */
    private void startForResultInternal(Object activity, QYIntent qyIntent, IRouteCallBack routeCallBack) {
        // Same sequence as start: lazy init, null checks, interceptors, resolution, launch; here
        // activity is a support Fragment or an Activity, as the public overloads allow.
        RouterInit.init();
        RouteTableLoader.ensureInitialized();
        if (qyIntent == null) {
            RouterLog.w(TAG, "startForResult failed, param qyIntent is null !");
            if (routeCallBack != null) {
                routeCallBack.error(mBaseContext, "", new NullPointerException("Invalid parameter qyIntent"));
            }
            return;
        }
        if (activity == null) {
            RouterLog.w(TAG, "startForResult failed, param activity is null !");
            if (routeCallBack != null) {
                routeCallBack.error(mBaseContext, qyIntent.getUrl(), new NullPointerException("Invalid parameter activity"));
            }
            return;
        }
        synchronized (this) {
            if (mRouteInterceptors.size() > 0) {
                for (IRouteInterceptor interceptor : mRouteInterceptors) {
                    // Interceptors see the Fragment's host Activity, obtained through convert.
                    if (interceptor != null && interceptor.interceptor(convert(activity), qyIntent)) {
                        RouterLog.i(TAG, "startForResult failed, intercepted by interceptors !");
                        return;
                    }
                }
            }
        }

        try {
            qyIntent = RouteTableManager.getInstance().resolveIntent(convert(activity), qyIntent);
            enterActivityForResult(activity, qyIntent, routeCallBack);
        } catch (Exception e) {
            RouterLog.w(TAG, "startForResult failed, exception = " + e);
            if (routeCallBack != null) {
                routeCallBack.error(mBaseContext, qyIntent != null ? qyIntent.getUrl() : "", e);
            }
        }
    }

    /**
     * A Fragment yields its host Activity, which Fragment.getActivity() returns as null when it is
     * not attached; anything else is cast to Activity.
     */
    private Context convert(Object activity) {
        if (activity instanceof Fragment) {
            return ((Fragment)activity).getActivity();
        }
        return (Activity) activity;
    }

    private void enterActivity(Activity activity, QYIntent qyIntent, IRouteCallBack routeCallBack, Bundle bundle) {
        // Extension routes skip the Activity lookup entirely.
        if (QYIntent.TYPE_EXTEND == qyIntent.getType()) {
            handleExtendBizRoute(activity, qyIntent, routeCallBack);
            return;
        }
        // A null result from toActivityIntent is reported as notFound, without beforeOpen.
        Intent intent = RouteTableManager.getInstance().toActivityIntent(mBaseContext, qyIntent);
        if (intent == null) {
            RouterLog.w(TAG, "startActivity failed, QYIntent not found ! ");
            if (routeCallBack != null) {
                routeCallBack.notFound(mBaseContext, qyIntent.getUrl());
            }
            return;
        }

        if (routeCallBack != null) {
            routeCallBack.beforeOpen(mBaseContext, qyIntent.getUrl());
        }
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; e.g. intent flags
        // 0x04000000 (FLAG_ACTIVITY_CLEAR_TOP) become 0x14000000.
        if (activity == null) {
            RouterLog.i(TAG, "startActivity, fromActivity is null !");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | qyIntent.getFlags());
            startActivity(mBaseContext, intent, bundle);
        } else {
            RouterLog.i(TAG, "startActivity, fromActivity is not null !");
            // setFlags replaces any flags that toActivityIntent put on the Intent with those of
            // the QYIntent.
            intent.setFlags(qyIntent.getFlags());
            startActivity(activity, intent, bundle);
        }
        RouterLog.i(TAG, "startActivity success ! " + qyIntent.getUrl());
        // afterOpen follows as soon as startActivity returns, not when the target Activity has
        // appeared.
        if (routeCallBack != null) {
            routeCallBack.afterOpen(mBaseContext, qyIntent.getUrl());
        }
    }

    /**
     * Like enterActivity, but it always launches an Activity; the result comes back to the
     * caller's onActivityResult under the intent's request code.
     */
    private void enterActivityForResult(Object activity, QYIntent qyIntent, IRouteCallBack routeCallBack) {
        Intent intent = RouteTableManager.getInstance().toActivityIntent(mBaseContext, qyIntent);
        if (intent == null) {
            RouterLog.w(TAG, "startActivityForResult failed, QYIntent not found !");
            if (routeCallBack != null) {
                routeCallBack.notFound(mBaseContext, qyIntent.getUrl());
            }
            return;
        }

        if (routeCallBack != null) {
            routeCallBack.beforeOpen(mBaseContext, qyIntent.getUrl());
        }

        intent.setFlags(qyIntent.getFlags());
        // A Fragment launch routes the result to that Fragment rather than only to its host.
        if (activity instanceof Fragment) {
            ((Fragment) activity).startActivityForResult(intent, qyIntent.getRequestCode());
        } else {
            ((Activity) activity).startActivityForResult(intent, qyIntent.getRequestCode());
        }
        RouterLog.i(TAG, "startActivityForResult success ! " + qyIntent.getUrl());
        if (routeCallBack != null) {
            routeCallBack.afterOpen(mBaseContext, qyIntent.getUrl());
        }
    }

    private void startActivity(Context context, Intent intent, Bundle bundle) {
        // The options bundle is passed on API 21 and later and dropped below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(intent, bundle);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 处理动态路由的协议
     *
     * @param activity activity
     * @param qyIntent qyIntent
     */
    private void handleExtendBizRoute(Activity activity, QYIntent qyIntent, IRouteCallBack routeCallBack) {
        // Without an Activity, the application context is used for the callbacks and for the
        // handler.
        Context context = activity == null ? mBaseContext : activity;
        String registryJson = qyIntent.getExtras().getString(REG_KEY);
        // RegistryParser returns null for missing or malformed JSON and throws in debug mode; a
        // throw reaches the catch in start and becomes an error callback.
        RegistryBean registryBean = RegistryParser.parse(registryJson);
        // A bean without biz_id is rejected as an error, with the raw JSON (possibly null) passed
        // in place of the URL.
        if (!isRegisterMode(registryBean)) {
            if (routeCallBack != null) {
                routeCallBack.error(context, registryJson, new IllegalArgumentException("Invalid Registry Json"));
            }
            return;
        }
        // 交给第一个能处理的扩展业务处理器
        for (BizRouteHandler handler : mBizHandlerList) {
            // Only the first accepting handler runs; beforeOpen and afterOpen receive the registry
            // JSON in place of a URL.
            if (handler != null && handler.canHandle(registryBean)) {
                if (routeCallBack != null) {
                    routeCallBack.beforeOpen(context, registryJson);
                }
                handler.handle(context, registryBean, registryJson, qyIntent.getExtras());
                if (routeCallBack != null) {
                    routeCallBack.afterOpen(context, registryJson);
                }
                return;
            }
        }
        // No handler accepted the bean, so it is reported as notFound.
        if (routeCallBack != null) {
            routeCallBack.notFound(context, registryJson);
        }
    }

    /**
     * Registry mode requires a parsed bean with a non-empty biz_id.
     */
    private boolean isRegisterMode(RegistryBean registryBean) {
        return registryBean != null && !TextUtils.isEmpty(registryBean.bizId);
    }
}
