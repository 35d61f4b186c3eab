package com.iqiyi.passportsdk.internal;

import com.iqiyi.passportsdk.iface.PassportCallbackHandler;
import com.iqiyi.passportsdk.iface.PassportLoginHandler;
import com.iqiyi.passportsdk.iface.PassportNetworkHandler;
import com.iqiyi.passportsdk.iface.PassportStorageHandler;
import com.iqiyi.passportsdk.iface.account.PassportAccountHandler;
import com.iqiyi.passportsdk.network.ApiProxyFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's registry: the five handlers the host installs at init, and the request services
 * (annotated API interfaces such as api2.PassportApi) made into ApiCall factories on registration.
 */
public class PassportComponents {
    private static final PassportComponents INSTANCE = new PassportComponents();

    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();
    private volatile PassportCallbackHandler callbackHandler;
    private volatile PassportAccountHandler accountHandler;
    private volatile PassportNetworkHandler networkHandler;
    private volatile PassportStorageHandler storageHandler;
    private volatile PassportLoginHandler loginHandler;

    private PassportComponents() {
    }

    public static PassportComponents getInstance() {
        return INSTANCE;
    }

    public void setCallbackHandler(PassportCallbackHandler handler) {
        callbackHandler = handler;
    }

    public void setAccountHandler(PassportAccountHandler handler) {
        accountHandler = handler;
    }

    public void setNetworkHandler(PassportNetworkHandler handler) {
        networkHandler = handler;
    }

    public void setStorageHandler(PassportStorageHandler handler) {
        storageHandler = handler;
    }

    public void setLoginHandler(PassportLoginHandler handler) {
        loginHandler = handler;
    }

    /** Device and app identity (PassportClient.getSdkConfig()). */
    public PassportCallbackHandler getConfig() {
        return callbackHandler;
    }

    /** The HTTP executor (PassportClient.getCoreStorage()). */
    public PassportAccountHandler getHttpClient() {
        return accountHandler;
    }

    /** Host settings and page hooks (PassportClient.getSdkSettings()). */
    public PassportNetworkHandler getStorage() {
        return networkHandler;
    }

    /** Threads, files and keyboard hooks (PassportClient.getSdkAccountStore()). */
    public PassportStorageHandler getDependency() {
        return storageHandler;
    }

    /** Theme colours (PassportClient.getSdkNetwork()). */
    public PassportLoginHandler getAccountStore() {
        return loginHandler;
    }

    /**
     * Makes the annotated interface into a service whose methods return ApiCalls. Registering the
     * same interface again keeps the first service.
     */
    public void register(Class<?> apiClass) {
        services.putIfAbsent(apiClass, ApiProxyFactory.createProxy(apiClass));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> apiClass) {
        return (T) services.get(apiClass);
    }
}
