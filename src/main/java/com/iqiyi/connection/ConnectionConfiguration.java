/*
 * Holds the settings for one connection: candidate host addresses, the socket factory, a security
 * mode and key-store defaults. The public constructor builds a one-entry host list from
 * DomainManager's connector host at port 5333. It then calls init, which takes the socket factory
 * from the LotteryApi singleton. NexusConnection walks getHostAddresses in order and calls
 * setHostAddress with the address it reaches, and only that call fills getHost and getPort. Before
 * that call getHost returns null and getPort returns 0.
 */
package com.iqiyi.connection;

import com.iqiyi.connection.net.host.HostAddress;
import com.iqiyi.connection.provider.LotteryApi;
import com.iqiyi.hcim.connection.DomainManager;
import com.iqiyi.hcim.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

public class ConnectionConfiguration implements Cloneable {
    private String domain;
    private String host;
    private int port;
    protected List<HostAddress> hostAddresses;
    private String cacertsPath;
    private String keyStoreType;
    private String keyStorePassword;
    private String keyStorePath;
    private String trustStoreType;
    private String pkcs11Config;
    private boolean cacheEnabled = false;
    private boolean dnsLookup = false;
    private boolean compressionEnabled = false;
    private boolean offlineMode = false;
    private boolean debugMode = false;
    private boolean legacyMode = false;
    private boolean trustAll = false;
    private boolean saslEnabled = true;
    /**
     * Starts from the static Connection.debugEnabled value as it stands when the object is
     * created, not from a fixed literal.
     */
    private boolean reconnectionAllowed = Connection.debugEnabled;
    private boolean allowHostFallback = true;
    private boolean sendPresenceEnabled = true;
    private boolean verifyChainEnabled = true;
    /**
     * Set from the LotteryApi in init; when it is null, NexusConnection opens a plain
     * java.net.Socket instead.
     */
    private SocketFactory socketFactory;

    private SecurityMode securityMode;
    protected LotteryApi connectionFactory;

    /**
     * Leaves hostAddresses, domain and the socket factory unset, so a subclass must fill
     * hostAddresses and call init before the configuration is used.
     */
    protected ConnectionConfiguration() {
        this.securityMode = SecurityMode.enabled;
    }

    public ConnectionConfiguration(String domain) {
        this.securityMode = SecurityMode.enabled;
        Logger.d("NexusConfiguration init, domain: " + domain);

        List<HostAddress> hostList = new ArrayList<>();
        String connectorHost = DomainManager.getInstance().getConnectorHost();
        // Exactly one candidate, so NexusConnection has no other address to fall back to when this
        // one fails.
        hostList.add(new HostAddress(connectorHost, 5333));
        this.hostAddresses = hostList;
        this.init(domain, LotteryApi.getInstance());
    }

    protected void init(String domain, LotteryApi connectionFactory) {
        this.domain = domain;
        this.connectionFactory = connectionFactory;
        this.cacertsPath = System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
        this.keyStoreType = "jks";
        this.keyStorePassword = "changeit";
        this.keyStorePath = System.getProperty("javax.net.ssl.keyStore");
        this.trustStoreType = "jks";
        this.pkcs11Config = "pkcs11.config";

        this.socketFactory = connectionFactory.getSocketFactory();
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Called by NexusConnection with the address whose socket opened; startTls later reads this
     * host and port for the SSL socket and the hostname check.
     */
    public void setHostAddress(HostAddress hostAddress) {
        this.host = hostAddress.getHost();
        this.port = hostAddress.getPort();
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }


    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    public void setSaslEnabled(boolean saslEnabled) {
        this.saslEnabled = saslEnabled;
    }

    public void setReconnectionAllowed(boolean isAllowed) {
        this.reconnectionAllowed = isAllowed;
    }

    public void setVerifyChainEnabled(boolean verifyChainEnabled) {
        this.verifyChainEnabled = verifyChainEnabled;
    }

    public SocketFactory getSocketFactory() {
        return this.socketFactory;
    }

    public List<HostAddress> getHostAddresses() {
        // Gives a read-only view over the live list, not a copy. The list can't be changed through
        // it, but the HostAddress objects inside can, and NexusConnection records per-host
        // exceptions on them.
        return Collections.unmodifiableList(this.hostAddresses);
    }

    public void setSendPresenceEnabled(boolean sendPresenceEnabled) {
        this.sendPresenceEnabled = sendPresenceEnabled;
    }

    /**
     * Both constructors start in enabled, and only setSecurityMode changes it.
     */
    public static enum SecurityMode {
        required,
        enabled,
        disabled
    }
}
