/*
 * Abstract loader whose subclasses implement load(callback); Callback2 declares no methods, and
 * EMPTY is a ready Void instance to pass.
 */
package org.velreren.video.router.dynamic;

/**
 * 动态路由加载器
 */
public abstract class DynamicRouter {
    public interface Callback2<T> {
        Callback2<Void> EMPTY = new Callback2<Void>() {};
    }

    /**
     * 加载路由
     *
     * @param callback callback
     */
    public abstract void load(Callback2<Void> callback);
}
