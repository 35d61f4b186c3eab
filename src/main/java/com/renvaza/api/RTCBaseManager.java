/*
 * Routes three kinds of input (network status changes, messages and events) to listeners that a
 * subclass supplies. The constructor keeps the application context and a main-thread Handler,
 * reads the user id from RTCConfig, then registers the listeners. With a signal channel they are
 * subscribed on it by event name; without one, a connectivity BroadcastReceiver reports
 * reachability to onNetworkReachable instead. destroy undoes whichever of the two paths was taken.
 * The subclass hooks run from the superclass constructor, so they are called before any subclass
 * field initializers or constructor body.
 */
package com.renvaza.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.renvaza.common.emit.Emitter;
import com.renvaza.common.utils.NetTypeUtils;

import java.util.HashMap;
import java.util.Map;

abstract class RTCBaseManager {

    protected Context context;
    protected RTCSignalChannel channel;
    /**
     * Maps each event name to one listener, so adding the same name twice keeps only the later
     * listener; both subscribing and unsubscribing walk this map.
     */
    protected Map<String, Emitter.Listener> internalListenerMaps;
    protected String userId;
    protected NetworkReceiver networkReceiver;
    private Looper mainLooper;
    private Handler mainHandler;

    private Emitter.Listener networkStatusListener;
    private Emitter.Listener messageListener;
    private Emitter.Listener eventListener;

    public RTCBaseManager(Context context, RTCSignalChannel channel) {
        // The application context is kept so the manager outlives no Activity, while the main
        // looper is still taken from the context that was passed in.
        this.context = context.getApplicationContext();
        this.channel = channel;
        mainLooper = context.getMainLooper();
        mainHandler = new Handler(mainLooper);
        this.userId = RTCConfig.getInstance().getUid();
        internalListenerMaps = new HashMap<>();
        // Runs the abstract listener getters and onListenersRegistered during construction, so a
        // subclass must not rely on its own fields being set inside those methods.
        registerInternalListeners();
        if(channel != null){
            // Sets the heartbeat strategy to 601 for the manager's lifetime; destroy sets it back
            // to 600.
            this.channel.setSipHeartbeatStrategy(601);
        }
    }

    private void registerNetWorkReceiver() {
        networkReceiver = new NetworkReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered only on the path with no channel, and
        // unregisterNetWorkReceiver later removes it from the same application context.
        context.getApplicationContext().registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetWorkReceiver(){
        if(networkReceiver != null){
            try{
                context.getApplicationContext().unregisterReceiver(networkReceiver);
            }
            catch(IllegalArgumentException e){}
        }
    }

    protected abstract Emitter.Listener getNetworkStatusListener();
    protected abstract Emitter.Listener getMessageListener();
    protected abstract Emitter.Listener getEventListener();

    protected abstract void onListenersRegistered();

    public abstract void enterForeground();

    public abstract void enterBackground();

    protected abstract void onNetworkReachable(boolean isReachable);

    protected void addInternalListener(String event, Emitter.Listener listener) {
        internalListenerMaps.put(event, listener);
    }

    protected void removeInternalListener(String event) {
        internalListenerMaps.remove(event);
    }

    protected void runOnUiThread(Runnable r) {
        // Always posts, so r runs later on the main thread even when the caller is already on it.
        if (mainHandler != null)
            mainHandler.post(r);
    }

    protected void registerInternalListeners() {
        networkStatusListener = getNetworkStatusListener();
        addInternalListener("networkchange", networkStatusListener);

        messageListener = getMessageListener();
        addInternalListener("message", messageListener);

        eventListener = getEventListener();
        addInternalListener("event", eventListener);

        if(channel != null){
            // Subscribes in HashMap iteration order, which need not match the order in which the
            // three listeners were added.
            for (Map.Entry<String, Emitter.Listener> listenerEntry : internalListenerMaps.entrySet()) {
                channel.on(listenerEntry.getKey(), listenerEntry.getValue());
            }
        }
        else{
            // without a signal channel, watch connectivity changes directly
            registerNetWorkReceiver();
        }
        // Called last, after the channel subscriptions or the receiver are in place.
        onListenersRegistered();
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // Any network type other than 0 counts as reachable, and the result is passed
                    // to the subclass on the broadcast's thread.
                    boolean isReachable = NetTypeUtils.GetNetType(context) != 0;
                    onNetworkReachable(isReachable);
                    break;
            }
        }
    }

    protected void unregisterInternalListeners() {
        if(channel != null) {
            for (Map.Entry<String, Emitter.Listener> listenerEntry : internalListenerMaps.entrySet()) {
                channel.off(listenerEntry.getKey(), listenerEntry.getValue());
            }
        }
        else{
            unregisterNetWorkReceiver();
        }
        // Clearing the map means a second call unsubscribes nothing from the channel, though the
        // receiver path still tries again and swallows the error.
        internalListenerMaps.clear();
    }

    public void destroy() {
        if(channel != null){
            channel.setSipHeartbeatStrategy(600);
        }
        unregisterInternalListeners();
    }
}
