// Stand-in for React Native's ReactContext (react-native is not served as a JVM artifact). There is no JS runtime:
// each call made on a JS module (for example RCTDeviceEventEmitter.emit) is kept in order in getJSCalls().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactContext extends ContextWrapper {
    /** One call made on a JS module: module interface, method name and arguments. */
    public static final class JSCall {
        public final Class<?> module;
        public final String method;
        public final Object[] args;

        JSCall(Class<?> module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }
    }

    private final Map<Class<?>, JavaScriptModule> mJSModules = new HashMap<>();
    private final Map<Class<?>, NativeModule> mNativeModules = new HashMap<>();
    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<JSCall>());
    private volatile boolean mActive;
    private @Nullable Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getClass(), module);
            module.initialize();
        }
        mActive = true;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        JavaScriptModule module = mJSModules.get(jsInterface);
        if (module == null) {
            module = (JavaScriptModule) Proxy.newProxyInstance(jsInterface.getClassLoader(),
                    new Class<?>[]{jsInterface}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                if ("equals".equals(method.getName())) {
                                    return proxy == args[0];
                                }
                                if ("hashCode".equals(method.getName())) {
                                    return System.identityHashCode(proxy);
                                }
                                return jsInterface.getName();
                            }
                            mJSCalls.add(new JSCall(jsInterface, method.getName(), args));
                            return null;
                        }
                    });
            mJSModules.put(jsInterface, module);
        }
        return (T) module;
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return (T) mNativeModules.get(nativeModuleInterface);
    }

    public List<JSCall> getJSCalls() {
        return mJSCalls;
    }

    public boolean hasActiveCatalystInstance() {
        return mActive;
    }

    public @Nullable Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Only stores the activity; React Native also calls each registered lifecycle listener's
     * onHostResume, and this stub has no addLifecycleEventListener at all.
     */
    public void onHostResume(@Nullable Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Does nothing, where React Native calls each lifecycle listener's onHostPause.
     */
    public void onHostPause() {
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void destroy() {
        mActive = false;
        for (NativeModule module : mNativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }
}
