// Stand-in for React Native's ReactInstanceManager (react-native is not served as a JVM artifact). It runs no
// JavaScript: creating the context instantiates every package's native modules, and JS module calls (events sent
// to JS) are recorded on the context.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ReactInstanceManager {
    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleSource;
    private final String mJSMainModulePath;
    private final boolean mUseDeveloperSupport;
    private @Nullable volatile ReactContext mCurrentReactContext;
    private @Nullable Activity mCurrentActivity;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String jsBundleSource,
                         String jsMainModulePath, boolean useDeveloperSupport) {
        mApplicationContext = applicationContext;
        mPackages = new ArrayList<>(packages);
        mJSBundleSource = jsBundleSource;
        mJSMainModulePath = jsMainModulePath;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    /**
     * Builds the context at once on the calling thread, despite the name, and drops the created
     * view managers; React Native builds it on a background thread and tells registered listeners
     * when it is ready.
     */
    public synchronized void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            reactPackage.createViewManagers(reactContext);
        }
        reactContext.initializeWithModules(modules);
        if (mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = reactContext;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mCurrentReactContext != null;
    }

    public @Nullable ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public List<ReactPackage> getPackages() {
        return mPackages;
    }

    public String getJSBundleSource() {
        return mJSBundleSource;
    }

    public String getJSMainModulePath() {
        return mJSMainModulePath;
    }

    public boolean getDevSupportEnabled() {
        return mUseDeveloperSupport;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /**
     * Ignores the activity argument; React Native's onHostPause(Activity) asserts that it is the
     * current activity.
     */
    public void onHostPause(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    public void destroy() {
        mCurrentActivity = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
    }
}
