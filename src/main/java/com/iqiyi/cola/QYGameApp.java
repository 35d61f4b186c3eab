/*
 * Application class for a Tinker-patched app that also hosts React Native. The constructor hands
 * Tinker the delegate class name and the loader class, and onCreate initializes SoLoader. The
 * ReactNativeHost given to React Native loads its JavaScript bundle from the cache directory when
 * a bundle has been placed there.
 */
package com.iqiyi.cola;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.iqiyi.cola.login.model.LoginSource;
import com.iqiyi.cola.rn.IGReactPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.tencent.tinker.loader.TinkerLoader;
import com.tencent.tinker.loader.app.TinkerApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class QYGameApp extends TinkerApplication implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so no packager is consulted and the bundle comes from
            // getJSBundleFile or the APK.
            return false;
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
            // Prefers the external cache directory and falls back to the internal one when it is
            // unavailable. For example, an external cache at <cache> gives
            // <cache>/bundle/index.android.bundle.
            String bundlePath = (getApplicationContext().getExternalCacheDir() != null ?
                    getApplicationContext().getExternalCacheDir().getAbsolutePath() :
                    getApplicationContext().getCacheDir().getAbsolutePath()) +
                    "/bundle/index.android.bundle";
            File bundle = new File(bundlePath);
            if (bundle.exists()) {
                return bundlePath;
            } else {
                // Returning null makes ReactNativeHost load the bundle packaged in the APK assets
                // instead.
                return null;
            }
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNGestureHandlerPackage(),
                    new LinearGradientPackage(),
                    new IGReactPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    public QYGameApp() {
        super(5, "com.iqiyi.cola.QYGameAppLike",
                TinkerLoader.class.getName(), false);
    }

    public boolean isForeGround = false;
    public boolean isColdStart = true;
    public LoginSource loginSource;

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be set up before React Native loads its native libraries; false turns off
        // native exopackage.
        SoLoader.init(this, false);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }


}
