/*
 * Process-wide static holder for the application context and for device and install identifiers,
 * each computed on first request and then kept in static fields. Lookups generally go from the
 * memory cache to SharedPreferences via SpUtils, then to the device or an ID store, and write the
 * result back. For identifiers kept in idCache, the main process reads its ID stores directly and
 * publishes changes through QyContextProvider URIs. Other processes query that provider first and
 * register a single content observer that copies changed values into idCache. Methods taking a
 * Context accept null and fall back to the application context, which is found by reflection when
 * appContext was never assigned.
 */
package org.velreren.context;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import com.velreren.utils.crypto.CryptoUtils;
import com.velreren.utils.common.StringUtils;
import com.velreren.utils.common.token.DeviceTokenUtils;
import com.velreren.utils.common.device.DeviceUtils;
import org.velreren.android.debug.log.Debugger;
import org.velreren.basecore.storage.SpUtils;
import org.velreren.context.id.QyIdStore;
import org.velreren.context.id.QyIdV2Store;
import org.velreren.context.id.uid.DeviceUidStore;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.AreaModeManager;
import org.velreren.context.provider.QyContextProvider;
import org.velreren.context.wrapper.ContextOperationsHolder;

public class QyContext {
    /**
     * Public, static and mutable; getAppContext fills it by reflection while it is unset.
     */
    @Deprecated
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    private static String cachedDeviceInfo = "";
    private static String cachedIdfv = "";
    private static String cachedAndroidId = "";
    private static String cachedImei = "";
    private static String cachedMacAddress = "";
    /**
     * Null means not yet generated; getSid sets it once, to "" if generation throws, and a
     * non-null value is never regenerated.
     */
    private static String cachedSid = null;
    /**
     * Filled from DeviceUidStore; an empty or null value is fetched again on the next call.
     */
    private static String cachedSecureId = null;
    private static String cachedDeviceToken = "";
    private static boolean cachedFlag = false;

    /**
     * Null until isMainProcess first runs; the answer then stays fixed for the life of the
     * process.
     */
    private static Boolean isMainProcessCache = null;
    private static ContentObserver dataObserver;
    /**
     * Keyed by "qyid", "qyidv2", "aqyid" and, from the observer, "sid"; only non-empty values are
     * stored, so empty results are looked up again next time.
     */
    private static final Map<String, String> idCache = new ConcurrentHashMap<>();
    private static String cachedProcessName = "";
    private static String cachedAppName = "";


    /**
     * @param c if null, the application context is used
     * @return null if no application context is available
     */
    private static Context resolveContext(Context c) {
        // A debug build throws when both contexts are absent; otherwise null goes back to the
        // caller.
        if (c != null) return c;
        if (getAppContext() == null) {
            if (Debugger.isDebug()) {
                throw new RuntimeException("outerContext is null and sAppContext is null too");
            }
        }
        return getAppContext();
    }

    public static Context getAppContext() {
        // Logs a warning each time appContext is still unset, then tries reflection; the result
        // may still be null.
        if (appContext == null) {
            Debugger.warn("QyContext", "QYContext#bindContext not called by app, use system context fallback");
            initAppContext();
        }
        return appContext;
    }

    /**
     * QyContext will try to invoke system api and init the context by reflection
     */
    private static synchronized void initAppContext() {
        if (appContext != null) {
            Debugger.log("QyContext", "QyContext#sAppContext has initialized");
            return;
        }
        Debugger.warn("QyContext", "try init QyContext#sAppContext by reflect ActivityThread");
        // Before API 18, a call off the main thread is posted to the main looper, so the context
        // is set asynchronously and the current getAppContext call may still return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initContextByReflection();
                }
            });
        } else {
            initContextByReflection();
        }
    }

    private static synchronized Context initContextByReflection() {
        try {
            // Asks the framework's ActivityThread for the current Application through reflection;
            // any failure is printed and yields null, leaving appContext unchanged.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = atClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object at = currentActivityThread.invoke(null);
            Method getApplication = atClass.getDeclaredMethod("getApplication");
            getApplication.setAccessible(true);
            Application originContext = (Application) getApplication.invoke(at);
            if (originContext != null) {
                appContext = originContext;
            }
            return originContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getDeviceToken(Context c) {
        // The token is cached only when non-empty, so an empty result from DeviceTokenUtils is
        // requested again on the next call.
        if (!StringUtils.isEmpty(cachedDeviceToken)) {
            return cachedDeviceToken;
        }

        Context context = resolveContext(c);
        cachedDeviceToken = DeviceTokenUtils.getDeviceToken(context);
        return cachedDeviceToken;
    }


    public static String getIdfv(Context c) {
        Context context = resolveContext(c);
        if (!StringUtils.isEmpty(cachedIdfv)) {
            return cachedIdfv;
        }
        // Resolution order: memory, then the persisted VALUE_IDFV_INFO preference, then a newly
        // generated value that is persisted so later runs reuse it.
        String tempIdfv = SpUtils.get(context, "VALUE_IDFV_INFO", "", null);
        if (!StringUtils.isEmpty(tempIdfv)) {
            cachedIdfv = tempIdfv;
            return cachedIdfv;
        }

        cachedIdfv = generateIdfv(context);
        SpUtils.put(context, "VALUE_IDFV_INFO", cachedIdfv, null);

        return cachedIdfv;
    }

    private static String generateIdfv(Context c) {
        Context context = resolveContext(c);
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String macAddress = getCachedMacAddress(context);
        // Concatenates IMEI, Android ID, MAC, model and manufacturer; only if the trimmed result
        // is empty does a 16-character random alphanumeric string replace it, and either way the
        // value passes through CryptoUtils.encrypt.
        String val = imei + androidId + macAddress + Build.MODEL + Build.MANUFACTURER;
        val = val.trim();
        if (StringUtils.isEmpty(val)) {
            val = randomString(16);
        }
        return CryptoUtils.encrypt(val, false);
    }

    private static String randomString(int length) {
        StringBuilder alphabet = new StringBuilder("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuilder builder = new StringBuilder();
        // Each character is drawn uniformly from 62 digits and letters using java.util.Random.
        Random random = new Random();
        int range = alphabet.length();
        for (int i = 0; i < length; i++) {
            builder.append(alphabet.charAt(random.nextInt(range)));
        }
        return builder.toString();
    }


    public static String getAndroidId(Context context) {
        if (!StringUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }
        try {
            // Any exception or null from the settings provider becomes "", and an empty ID is
            // queried again next time because only non-empty values short-circuit.
            cachedAndroidId = Settings.Secure.getString(
                    resolveContext(context).getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            cachedAndroidId = "";
        }
        if (cachedAndroidId == null) {
            cachedAndroidId = "";
        }
        return cachedAndroidId;
    }

    public static String getImei(Context context) {
        if (!StringUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }

        Context c = resolveContext(context);
        String tempImei = SpUtils.get(c, "VALUE_IMEI_INFO", "", null);
        if (!StringUtils.isEmpty(tempImei)) {
            cachedImei = tempImei;
            return cachedImei;
        }

        // The device is read only when nothing was stored; a non-empty result is cached and
        // persisted, while an empty one is returned without being stored.
        tempImei = DeviceUtils.getImei(c);
        if (!StringUtils.isEmpty(tempImei)) {
            cachedImei = tempImei;
            SpUtils.put(c, "VALUE_IMEI_INFO", cachedImei, null);
        }

        return tempImei;
    }

    public static String getCachedMacAddress(Context context) {
        if (!StringUtils.isEmpty(cachedMacAddress)) {
            return cachedMacAddress;
        }

        Context c = resolveContext(context);
        String tempMac = SpUtils.get(c, "VALUE_MAC_ADDRESS_INFO", "", null);

        // A stored MAC listed in DeviceUtils.INVALID_MAC_ADDRESSES is ignored and re-read from the
        // device; the stored entry is replaced only if that read is non-empty.
        if (!StringUtils.isEmpty(tempMac) && !DeviceUtils.INVALID_MAC_ADDRESSES.contains(tempMac)) {
            cachedMacAddress = tempMac;
            return cachedMacAddress;
        }

        tempMac = DeviceUtils.getMacAddress(c);

        if (!StringUtils.isEmpty(tempMac)) {
            cachedMacAddress = tempMac;
            SpUtils.put(c, "VALUE_MAC_ADDRESS_INFO", tempMac, null);
        }

        return tempMac;
    }

    public static String getMacAddressString(Context c) {
        return getEncodedMacAddress(c, false);
    }

    public static String getEncodedMacAddress(Context c, boolean isMd5) {
        Context context = resolveContext(c);
        String mac = getCachedMacAddress(context);
        String md5Mac = "";
        // An empty MAC yields ""; otherwise isMd5 chooses StringUtils.md5 over
        // CryptoUtils.encrypt.
        if (!StringUtils.isEmpty(mac)) {
            if (isMd5) {
                md5Mac = StringUtils.md5(mac);
            } else {
                md5Mac = CryptoUtils.encrypt(mac);
            }
        }
        return md5Mac;
    }

    public static boolean isMainProcess(Context c) {
        if (isMainProcessCache == null) {
            Context context = resolveContext(c);
            Context wrapContext = ContextOperationsHolder.wrapContext(context);

            // The main process name is the manifest processName, or the package name when that is
            // empty, and is compared by exact string equality with the current process name.
            ApplicationInfo appInfo = wrapContext.getApplicationInfo();
            String mainProcessName = appInfo != null ? appInfo.processName : null;
            mainProcessName = TextUtils.isEmpty(mainProcessName) ? wrapContext.getPackageName() : mainProcessName;
            isMainProcessCache = TextUtils.equals(getProcessName(wrapContext), mainProcessName);
        }
        return isMainProcessCache;
    }

    public static boolean isPluginProcess(Context c) {
        Context context = resolveContext(c);
        String currentProcessName = getProcessName(context);
        String packageName = context.getPackageName();
        return isPluginProcessName(currentProcessName, packageName);
    }

    public static boolean isPluginProcessName(String processName, String pkgName) {
        // matches() must cover the whole name, so with package "pkg", "pkg:plugin" and
        // "pkg:plugin3" qualify while "pkg:plugin12" and "pkg:remote" do not.
        return !TextUtils.isEmpty(processName) && processName.matches(pkgName + ":plugin\\d?$");
    }

    @Deprecated
    public static String getSidDefault() {
        return getSid(getAppContext());
    }


    public static synchronized String getSid(Context context) {
        if (cachedSid == null) {
            try {
                long time = System.currentTimeMillis();
                // random falls between 1.0E11 and just under 1.0E12, which always takes 8 base-36
                // digits since 36^7 is about 7.8E10 and 36^8 about 2.8E12; the SID is the base-36
                // sum of time and random followed by those 8 digits.
                long random = (long) (Math.random() * 8.99999999999E11 + 1.0E11);
                String randomPart = Long.toString(random, 36);
                cachedSid = Long.toString(time + random, 36) + randomPart;
                cachedSid = cachedSid.toLowerCase();
            } catch (Throwable e) {
                Debugger.error("QyContext", "exception in getSid ", e.getMessage());
                cachedSid = "";
            }
            // Runs only on first generation; in the main process this notifies the common/sid URI,
            // and elsewhere notifyDataChanged does nothing.
            notifyDataChanged(resolveContext(context), "common/sid");
        }
        return cachedSid;
    }


    @Deprecated
    public static String getQiyiIdDefault() {
        return getQiyiId(getAppContext());
    }

    public static String getQiyiId(Context context) {
        final Context c = resolveContext(context);
        String id = idCache.get("qyid");
        // Registered on every call, before the cache check, so a non-main process gets its
        // observer even when the ID is already cached; after the first registration the call
        // returns at once.
        registerDataObserver(c);
        if (!TextUtils.isEmpty(id)) {
            Debugger.info("QyContext", "getQiyiId: hit from memory cache: ", id);
            return id;
        }
        // The main process reads QyIdStore directly; other processes ask the provider first and
        // fall back to the local store when it returns nothing.
        if (isMainProcess(c)) {
            id = QyIdStore.getQiyiId(c);
        } else {
            id = (String) QyContextProvider.getData(c, "common/qyid");
            if (TextUtils.isEmpty(id)) {
                id = QyIdStore.getQiyiId(c);
            }
        }
        if (!TextUtils.isEmpty(id)) {
            idCache.put("qyid", id);
        }
        Debugger.info("QyContext", "getQiyiId: ", id);
        return id;
    }

    public static String getQiyiIdV2(Context context) {
        final Context c = resolveContext(context);
        // Same flow as getQiyiId, using the qyidv2 key, the common/qyidv2 URI and QyIdV2Store.
        String id = idCache.get("qyidv2");
        registerDataObserver(c);
        if (!TextUtils.isEmpty(id)) {
            Debugger.info("QyContext", "getQiyiIdV2: hit from memory cache: ", id);
            return id;
        }
        if (isMainProcess(c)) {
            id = QyIdV2Store.getQiyiIdV2(c);
        } else {
            id = (String) QyContextProvider.getData(c, "common/qyidv2");
            if (TextUtils.isEmpty(id)) {
                id = QyIdV2Store.getQiyiIdV2(c);
            }
        }
        if (!TextUtils.isEmpty(id)) {
            idCache.put("qyidv2", id);
        }
        Debugger.info("QyContext", "getQiyiIdV2: ", id);
        return id;
    }

    public static String getAqyiId(Context context) {
        final Context c = resolveContext(context);
        // Same flow as getQiyiId, using the aqyid key, the common/aqyid URI and
        // QyIdV2Store.getAqyid.
        String id = idCache.get("aqyid");
        registerDataObserver(c);
        if (!TextUtils.isEmpty(id)) {
            Debugger.info("QyContext", "getQiyiIdV2: hit from memory cache: ", id);
            return id;
        }
        if (isMainProcess(c)) {
            id = QyIdV2Store.getAqyid(c);
        } else {
            id = (String) QyContextProvider.getData(c, "common/aqyid");
            if (TextUtils.isEmpty(id)) {
                id = QyIdV2Store.getAqyid(c);
            }
        }
        if (!TextUtils.isEmpty(id)) {
            idCache.put("aqyid", id);
        }
        Debugger.info("QyContext", "getQiyiIdV2: ", id);
        return id;
    }

    public static void notifyDataChanged(Context c, String path) {
        if (c == null) {
            Debugger.log("QyContext", "ingore notifyDataChanged because context is null");
            return;
        }
        // Only the main process broadcasts, and exceptions from notifyChange are swallowed.
        if (isMainProcess(c)) {
            ContentResolver resolver = c.getContentResolver();
            Uri uri = QyContextProvider.getUri(c, path);
            try {
                resolver.notifyChange(uri, null);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * register observer for the ids in processes other than the main process
     */
    public static synchronized void registerDataObserver(Context c) {
        final Context appCtx = resolveContext(c).getApplicationContext();
        // The main process never registers, and a non-null dataObserver turns later calls into
        // no-ops, so at most one observer exists per process.
        if (isMainProcess(c) || dataObserver != null) {
            Debugger.log("QyContext", "main process or observer already registered");
            return;
        }
        // paths and keys are index-aligned for the first four entries; areamode at index 4 has no
        // key and is handled only when the provider returns an AreaMode.
        final String[] paths = {"common/qyid", "common/qyidv2", "common/aqyid", "common/sid", "areamode"};
        final String[] keys = {"qyid", "qyidv2", "aqyid", "sid"};
        dataObserver = new UriChangeObserver() {
            @Override
            public void onDataChanged(Uri uri) {
                Debugger.log("QyContext", uri + " data in ContentProvider has changed");
                for (int i = 0; i < paths.length; i++) {
                    String path = paths[i];
                    if (QyContextProvider.getUri(appCtx, path).equals(uri)) {
                        Object obj = QyContextProvider.getData(appCtx, path);
                        // A null result returns from onDataChanged entirely, skipping any
                        // remaining paths.
                        if (obj == null) {
                            return;
                        }
                        if (obj instanceof String) {
                            String newId = (String) obj;
                            Debugger.log("QyContext", uri + " changed data is: " + newId);
                            // Empty strings are ignored; qyid and qyidv2 are also pushed into
                            // their stores, while aqyid and sid update only idCache.
                            if (!TextUtils.isEmpty(newId) && i < keys.length) {
                                String key = keys[i];
                                idCache.put(key, newId);
                                if ("qyid".equals(key)) {
                                    QyIdStore.updateQiyiId(newId);
                                } else if ("qyidv2".equals(key)) {
                                    QyIdV2Store.updateQiyiIdV2(newId);
                                }
                            }
                        } else if (obj instanceof AreaMode) {
                            Debugger.log("QyContext", uri + " area mode has changed");
                            AreaModeManager.updateAreaMode((AreaMode) obj);
                        }
                    }
                }
            }
        };
        ContentResolver resolver = appCtx.getContentResolver();
        Debugger.log("QyContext", "register content observer for other process");
        for (String path : paths) {
            // notifyForDescendants is false, so only exact URI matches reach the observer.
            resolver.registerContentObserver(QyContextProvider.getUri(appCtx, path), false, dataObserver);
        }
    }

    public static void initDeviceUid(Context context) {
        // DeviceUidStore is initialized here only if it reports itself uninitialized; an empty uid
        // leaves cachedSecureId eligible for another fetch on the next call.
        if (StringUtils.isEmpty(cachedSecureId)) {
            if (!DeviceUidStore.isInitialized()) {
                DeviceUidStore.init(context);
            }
            cachedSecureId = DeviceUidStore.getDeviceUid();
        }
    }

    public static String getDeviceUid(Context context) {
        if (StringUtils.isEmpty(cachedSecureId)) {
            initDeviceUid(context);
        }
        return cachedSecureId;
    }

    @Deprecated
    public static String getDeviceUidDefault() {
        if (StringUtils.isEmpty(cachedSecureId)) {
            initDeviceUid(getAppContext());
        }
        return cachedSecureId;
    }

    public static String getProcessName(Context context) {
        // An empty name from DeviceUtils is not cached and is looked up again on the next call.
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = DeviceUtils.getCurrentProcessName(context);
        }
        return cachedProcessName;
    }

    private static abstract class UriChangeObserver extends ContentObserver {
        public UriChangeObserver() {
            // Callbacks arrive on the main looper, whatever thread registered the observer.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Self-originated changes are skipped, and a SecurityException raised while reading
            // the provider is swallowed.
            if (selfChange) return;
            try {
                onDataChanged(uri);
            } catch (SecurityException ignored) {
            }
        }

        public abstract void onDataChanged(Uri uri);
    }

}
