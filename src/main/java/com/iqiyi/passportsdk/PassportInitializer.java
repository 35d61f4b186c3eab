/*
 * Runs the full passport setup for a process and exposes small UI and session helpers to the
 * account pages. initFull first runs PassportCore.initCore. In the main process it then registers
 * the device and account request interfaces, initializes the account UI and its components, and
 * raises initState to 3. UiHelper sends toasts, background tasks and Glide image loads on to the
 * SDK's helpers. SessionState reads login and pending-verification state from the login managers.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.iface.PassportConfig;
import com.iqiyi.passportsdk.mdevice.MdeviceService;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.pui.PuiInitializer;

import org.velreren.android.video.ui.account.api.AccountApi;

public final class PassportInitializer extends PassportCore {
    @Deprecated
    public static Context getAppContext() {
        return getContext();
    }

    @Deprecated
    public static UserInfo getCurrentUserInfo() {
        return getUserInfo();
    }

    public static void initFull(Context context, PassportConfig passportConfig, PassportCallback passportCallback, String process) {
        // A null or empty process name falls back to the name of the running process.
        String processName = PBUtils.isNullOrEmpty(process) ? PBUtils.getProcessName(context) : process;
        // The main process is the one whose name equals the package name; for example, a name
        // ending in ":push" is not equal, so that process only gets initCore.
        boolean equals = context.getPackageName().equals(processName);
        PassportCore.initCore(context, passportConfig, passportCallback, equals);
        // These steps run after initCore, which has already registered PassportApi and set
        // initState to 2 in this process.
        if (equals) {
            PassportCore.registerService(MdeviceService.class);
            PassportCore.registerService(AccountApi.class);
            PuiInitializer.init();
            PuiComponentInit.registerComponents();
            // Set last, so 3 is only seen once every registration above has run.
            PassportCore.initState = 3;
        }
    }

    // for PendantAdapter, PendantHandleFragment: toasts, background work and image loading
    private static final UiHelper uiHelper = new UiHelper();

    public static UiHelper getHelper() {
        return uiHelper;
    }

    public static class UiHelper {
        public void showToastRes(Context context, int resId) {
            com.iqiyi.passportsdk.util.ToastUtils.showToastRes(context, resId);
        }

        /** Runs the task on the host's background thread. */
        public void runInBackground(Runnable task) {
            getSdkAccountStore().execute(task);
        }

        /**
         * Downloads the image at url as a bitmap; skipCache skips the memory cache. The callback
         * gets onImageLoaded on success and onResult(-1) on failure, on the main thread.
         */
        public void loadImage(Context context, final String url, boolean skipCache,
                              final com.iqiyi.passportsdk.callback.CallbackHolder.ImageCallback callback) {
            // Loading with the application context makes the request follow the application's
            // lifecycle rather than an activity's.
            com.bumptech.glide.Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(skipCache))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<android.graphics.Bitmap>() {
                        @Override
                        public void onResourceReady(android.graphics.Bitmap bitmap,
                                                    com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> transition) {
                            // The callback is invoked without a null check, so callers must pass
                            // one.
                            callback.onImageLoaded(bitmap, url);
                        }

                        @Override
                        public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                            callback.onResult(-1);
                        }
                    });
        }
    }

    // for EditPersonalInfoFragment: the state of the current session
    private static final SessionState sessionState = new SessionState();

    public static SessionState getSessionState() {
        return sessionState;
    }

    public static class SessionState {
        /** A user is logged in on this device. */
        public boolean canQuickLogin() {
            return isLoggedIn();
        }

        /** A verification of this login is still pending. */
        public boolean needsVerification() {
            return com.iqiyi.passportsdk.login.LoginManager.getInstance().isVerifyPending();
        }
    }
}
