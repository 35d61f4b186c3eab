// Test harness (not the app's code): binding a service as Android does it. Android creates a service of the
// app's own process when it is first bound and hands its onBind binder to the connection, later, on the main
// thread; Robolectric hands a binder only when a test gave it one beforehand, which the start cannot do (the
// Application binds its services while Robolectric is still creating it).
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

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        ServiceInfo info = resolved == null ? null : resolved.serviceInfo;
        String app = context.getPackageName();
        if (info == null || !app.equals(info.packageName) || (info.processName != null && !app.equals(info.processName))) {
            return super.bindService(intent, connection, flags);
        }
        ComponentName name = new ComponentName(info.packageName, info.name);
        Intent bound = new Intent(intent).setComponent(name);
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service;
            try {
                service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bound).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            connection.onServiceConnected(name, service.onBind(bound));
        });
        return true;
    }
}
