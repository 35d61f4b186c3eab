// Test harness (not the app's code): binding a service as Android does it. Android creates a service of the
// app, in the main process or in one of its others (the games' :cocos1 and :cocos2; one JVM hosts them all here),
// when it is first bound and hands its onBind binder to the connection, later, on the main thread; unbinding it
// ends it. Robolectric hands a binder only when a test gave it one beforehand, which the start cannot do (the
// Application binds its services while Robolectric is still creating it); a binder a test gave is handed as before.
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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {

    @RealObject
    private Context context;

    private final Map<ServiceConnection, ServiceController<? extends Service>> services = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        ServiceInfo info = resolved == null ? null : resolved.serviceInfo;
        String app = context.getPackageName();
        if (info == null || !app.equals(info.packageName) || givenByTest(intent)) {
            return super.bindService(intent, connection, flags);
        }
        ComponentName name = new ComponentName(info.packageName, info.name);
        Intent bound = new Intent(intent).setComponent(name);
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> service;
            try {
                service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), bound).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(connection, service);
            connection.onServiceConnected(name, service.get().onBind(bound));
        });
        return true;
    }

    /** Whether the test gave Robolectric a binder for this intent (setComponentNameAndServiceForBindServiceForIntent). */
    private static boolean givenByTest(Intent intent) {
        try {
            Field given = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
            given.setAccessible(true);
            return ((Map<?, ?>) given.get(Shadow.extract(ShadowInstrumentation.getInstrumentation())))
                    .containsKey(new Intent.FilterComparison(intent));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        ServiceController<? extends Service> service = services.remove(connection);
        if (service != null) {
            service.unbind().destroy();
        }
        super.unbindService(connection);
    }
}
