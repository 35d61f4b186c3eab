// Test harness (not the app's code): binding and starting a service as Android does it. Android creates a service
// of the app's own process when it is first bound and hands its onBind binder to the connection, later, on the main
// thread; a start runs its onStartCommand there, on the same instance. Robolectric hands a binder only when a test
// gave it one beforehand, which the start cannot do (the Application binds its services while Robolectric is still
// creating it), and runs no started service.
package com.iqiyi.cola.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {

    @RealObject
    private Context context;

    /** The app's services made so far, by class name, per Application (one instance each, as on Android). */
    private static final Map<Context, Map<String, Service>> SERVICES = new WeakHashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceInfo info = ownService(intent);
        if (info == null) {
            return super.bindService(intent, connection, flags);
        }
        ComponentName name = new ComponentName(info.packageName, info.name);
        Intent bound = new Intent(intent).setComponent(name);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, service(info, bound).onBind(bound)));
        return true;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ServiceInfo info = ownService(intent);
        if (info == null) {
            return super.startService(intent);
        }
        ComponentName name = new ComponentName(info.packageName, info.name);
        Intent started = new Intent(intent).setComponent(name);
        new Handler(Looper.getMainLooper()).post(() -> service(info, started).onStartCommand(started, 0, 1));
        return name;
    }

    /** The service of the app's own process the intent names, or null. */
    private ServiceInfo ownService(Intent intent) {
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        ServiceInfo info = resolved == null ? null : resolved.serviceInfo;
        String app = context.getPackageName();
        if (info == null || !app.equals(info.packageName) || (info.processName != null && !app.equals(info.processName))) {
            return null;
        }
        return info;
    }

    private Service service(ServiceInfo info, Intent intent) {
        Map<String, Service> made;
        synchronized (SERVICES) {
            made = SERVICES.computeIfAbsent(context.getApplicationContext(), k -> new HashMap<>());
        }
        Service service = made.get(info.name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            made.put(info.name, service);
        }
        return service;
    }
}
