/*
 * Resolves hosts with the system DNS and reorders the results through AddressSorter to prefer IPv6
 * or IPv4. The constructor first initializes the shared Ipv6ConfigManager. It then builds the
 * connect listener from the config's fail rate and gives that listener to the sorter as its host
 * filter. The listener from getListener must therefore be installed on the OkHttp client for the
 * host filter to receive any data.
 */
package org.velreren.android.net.ipv6;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;

import org.velreren.android.ipv6.config.AddressSorter;
import org.velreren.android.ipv6.config.ErrorReporter;
import org.velreren.android.ipv6.config.HostFilter;
import org.velreren.android.ipv6.config.Ipv6ConfigManager;
import org.velreren.android.ipv6.config.Logger;
import org.velreren.android.ipv6.config.PreferenceStore;
import org.velreren.android.ipv6.config.Requester;

public class Ipv6Dns implements Dns {
    private Ipv6ConfigManager config;
    private EventListener listener;
    private AddressSorter sorter;

    public Ipv6Dns(Context context, PreferenceStore backupStorage, Requester fetcher, ErrorReporter errorReporter) {
        Ipv6ConfigManager.Builder builder = new Ipv6ConfigManager.Builder()
            .setStore(backupStorage)
            .setFetcher(fetcher)
            .setContext(context);
        Ipv6ConfigManager.getInstance().init(builder);

        config = Ipv6ConfigManager.getInstance();
        listener = new Ipv6ConnectListener(config.getFailRate(), errorReporter);
        sorter = new AddressSorter(context, config, (HostFilter) listener);

        Logger.log("OkHttpIPv6Manager", "IPv6 enable = " + config.isIpv6Enabled());
    }


    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // The system result is sorted in place and returned, so callers get the reordered list
        // itself.
        List<InetAddress>   list = Dns.SYSTEM.lookup(host);
        sorter.sortAddresses(list, host);
        return list;
    }


    public EventListener getListener() {
        return listener;
    }

    public int getDnsMode() {
        // Returns the config manager's getConnTimeout value as it is.
        return config.getConnTimeout();
    }

    public void refresh() {
        config.requestConfig();
    }

}
