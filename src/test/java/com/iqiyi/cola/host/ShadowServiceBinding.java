// Test harness (not the app's code): binding and starting a service as Android does it. Android creates a service of
// the app, in the main process or in one of its others (the games' :cocos1 and :cocos2; one JVM hosts them all here),
// once, when it is first bound or started; it hands its onBind binder to the connection, later, on the main thread,
// and a start runs its onStartCommand there, on the same instance; when its last connection unbinds and it was not
// started, it ends. Robolectric hands a binder only when a test gave it one beforehand, which the start cannot do
// (the Application binds its services while Robolectric is still creating it), and runs no started service; a binder
// a test gave is handed as before.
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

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

    /** What runs for one Application: its services by class name, their connections, the ones started. */
    private static final class Running {
        final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        final Map<ServiceConnection, String> connections = new HashMap<>();
        final Set<String> started = new HashSet<>();
    }

    private static final Map<Context, Running> RUNNING = new WeakHashMap<>();

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceInfo info = ownService(intent);
        if (info == null || givenByTest(intent)) {
            return super.bindService(intent, connection, flags);
        }
        ComponentName name = new ComponentName(info.packageName, info.name);
        Intent bound = new Intent(intent).setComponent(name);
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = service(info, bound);
            running().connections.put(connection, info.name);
            connection.onServiceConnected(name, service.onBind(bound));
        });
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
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = service(info, started);
            running().started.add(info.name);
            service.onStartCommand(started, 0, 1);
        });
        return name;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Running running = running();
        String name = running.connections.remove(connection);
        if (name != null && !running.connections.containsValue(name) && !running.started.contains(name)) {
            running.services.remove(name).unbind().destroy();
        }
        super.unbindService(connection);
    }

    /** The app's own service the intent names, or null. */
    private ServiceInfo ownService(Intent intent) {
        ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
        ServiceInfo info = resolved == null ? null : resolved.serviceInfo;
        return info == null || !context.getPackageName().equals(info.packageName) ? null : info;
    }

    private Running running() {
        synchronized (RUNNING) {
            return RUNNING.computeIfAbsent(context.getApplicationContext(), k -> new Running());
        }
    }

    /** The one instance of the service, made on its first bind or start. */
    private Service service(ServiceInfo info, Intent intent) {
        Running running = running();
        ServiceController<? extends Service> service = running.services.get(info.name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            running.services.put(info.name, service);
        }
        return service.get();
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
}
