// Stand-in for Baidu's LocationClient (the Baidu location SDK is not served). It asks the platform
// LocationManager for the last known position (network, then GPS) and reports it to the listeners on the main
// thread: type 161 (network) or 61 (GPS) with coordinates, or 62 when no position is known.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each listener once; each start posts one main-thread task that gives the last known fix to
 * a copy of the listener list, unless stop came first.
 */
public class LocationClient {
    private final Context context;
    private LocationClientOption option;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context;
        this.option = option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public synchronized void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        // Unlike Baidu's SDK, which repeats the fix every scan span and converts it to the
        // option's coordinate type, this stub reports once, in raw platform coordinates.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = lastKnownLocation();
                List<BDAbstractLocationListener> copy;
                synchronized (LocationClient.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (BDAbstractLocationListener listener : copy) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation lastKnownLocation() {
        BDLocation result = new BDLocation();
        result.setLocType(BDLocation.TypeCriteriaException);
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return result;
            }
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            int type = BDLocation.TypeNetWorkLocation;
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                type = BDLocation.TypeGpsLocation;
            }
            if (location != null) {
                result.setLocType(type);
                result.setLatitude(location.getLatitude());
                result.setLongitude(location.getLongitude());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: no location
        }
        return result;
    }
}
