/*
 * Tracks whether the device is on a 4G mobile network through one app-wide instance. The status is
 * read at creation and updated by connectivity-change broadcasts. is4G reads it again whenever
 * more than 30 seconds have passed since the last active check, and broadcasts do not reset that
 * timer.
 */
package org.velreren.android.ipv6.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import org.velreren.android.network.util.NetworkUtils;

public class NetworkMonitor extends BroadcastReceiver {

    private static NetworkMonitor   instance = null;
    private NetworkType   networkStatus;
    private Context                 context;
    private long                    lastCheckTime = 0;

    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
        networkStatus = NetworkUtils.getNetworkType2(context);
        lastCheckTime = SystemClock.elapsedRealtime();
    }

    /**
     * The instance is created and registered once under the class lock. Later calls return it and
     * ignore their context.
     */
    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context);
                    instance.registerReceiver(instance.context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            networkStatus = NetworkUtils.getNetworkType2(context);
            Logger.log("IPv6NetworkMonitor", "receive CONNECTIVITY_ACTION intent, network status = " + networkStatus);
        }
    }

    private void registerReceiver(Context context) {
        try {
            IntentFilter    filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        } catch (Exception e) {
            // 注册失败时忽略，依赖定时主动查询
        }
    }

    // 超过 30 秒未更新时主动查询网络状态
    public boolean is4G() {
        long    nowTime = SystemClock.elapsedRealtime();
        // For example, a last check at 10,000 ms and a current time of 45,000 ms give 35,000 >
        // 30,000, so the network type is queried again.
        if (nowTime - lastCheckTime > 30 * 1000) {
            NetworkType tmp = NetworkUtils.getNetworkType2(context);
            Logger.log("IPv6NetworkMonitor", "actively getNetworkStatus = " + tmp);
            // The query runs outside the lock. The recheck inside the lock lets only one of
            // several racing threads store its result and move the timestamp.
            synchronized (this) {
                if (nowTime - lastCheckTime > 30 * 1000) {
                    networkStatus = tmp;
                    lastCheckTime = nowTime;
                }
            }
        }
        if (Logger.enabled) {
            long timeNows = SystemClock.elapsedRealtime();
            Logger.log("IPv6NetworkMonitor", "networkStatus = " + networkStatus + ", isLTENetwork cost " + (timeNows - nowTime) + " ms.");
        }
        // Any other network type counts as not 4G.
        return (networkStatus == NetworkType.MOBILE_4G);
    }
}
