/*
 * Abstract base for a connection that holds its streams and configuration, a per-instance id taken
 * from a shared counter, and the listener and collector registries that the reader and writer use.
 * NexusReader hands decoded messages to the registered collectors and calls the closed listeners
 * on shutdown. NexusWriter calls the pre-send and post-send notifiers around queuing each stanza.
 * All registries are concurrent collections, so these threads can iterate them while listeners or
 * collectors are added or removed.
 */
package com.iqiyi.connection;

import com.iqiyi.f.filter.MessageFilter;
import com.iqiyi.f.filter.StanzaFilter;
import com.iqiyi.f.stanza.Stanza;
import com.iqiyi.hcim.connector.MessageHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A set of data for transferring.
 */
public abstract class Connection {

    /**
     * NexusReader and NexusWriter wrap these streams in their newConnection methods, so a subclass
     * has to assign them before those calls.
     */
    protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * A copy-on-write list, so NexusReader.shutdown can iterate it while listeners are being
     * added; addConnectionListener keeps duplicates out.
     */
    protected final Collection<ConnectionClosedListener> connectionListeners
            = new CopyOnWriteArrayList<>();

    /**
     * NexusReader's dispatchQimMessage iterates this queue for every decoded message, while
     * createCollector and removeCollector may change it concurrently.
     */
    protected final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<>();

    protected final Map<PostSendListener, PostSendListenerWrapper> listeners
            = new ConcurrentHashMap<>();

    /**
     * Keyed by the listener itself, so each listener appears at most once; notifyPostSendListeners
     * walks the wrapper values.
     */
    protected final Map<PostSendListener, PostSendListenerWrapper> postSendListeners
            = new ConcurrentHashMap<>();

    protected final Map<PreSendListener, PreSendListenerWrapper> preSendListeners
            = new ConcurrentHashMap<>();

    /**
     * Pairs a listener with an optional filter; equals matches either another wrapper holding an
     * equal listener or the bare listener itself.
     */
    protected static class PreSendListenerWrapper {

        private PreSendListener listener;
        private StanzaFilter filter;

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (object instanceof PreSendListenerWrapper) {
                return ((PreSendListenerWrapper) object).listener.equals(this.listener);
            } else if (object instanceof PreSendListener) {
                return object.equals(this.listener);
            }
            return false;
        }

        /**
         * A null filter means every stanza reaches the listener; otherwise only stanzas the filter
         * accepts do.
         */
        public void deliver(Stanza packet) {
            if (filter == null || filter.accept(packet)) {
                listener.onPacketSending(packet);
            }
        }
    }

    protected static class PostSendListenerWrapper {

        private PostSendListener listener;
        private StanzaFilter filter;

        /**
         * Same rule as the pre-send wrapper: a null filter passes every stanza.
         */
        public void deliver(Stanza packet) {
            if (filter == null || filter.accept(packet)) {
                listener.onPacketSent(packet);
            }
        }
    }

    /**
     * Read once at class load; Boolean.getBoolean is true only when the JVM system property exists
     * and equals "true", ignoring case.
     */
    public static boolean debugEnabled;

    static {
        try {
            debugEnabled = Boolean.getBoolean("smack.debugEnabled");
        } catch (Exception e) {
        }
    }

    /**
     * Last id of connection.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Connection id pointer.
     */
    protected final int connectionId;

    /**
     * Connection create hooks.
     */
    private final static Set<ConnectionCreatedListener> connectionHooks = new CopyOnWriteArraySet<>();

    /**
     * Received message handler.
     */
    protected MessageHandler receiver = null;

    /**
     * Connection config.
     */
    protected final ConnectionConfiguration config;

    /**
     * Get a copy of connection create listener.
     *
     * @return Copy of connection create listeners.
     */
    protected static Collection<ConnectionCreatedListener> getHooks() {
        // An unmodifiable view over the live set, so hooks added later show up in it; it is not a
        // snapshot.
        return Collections.unmodifiableCollection(connectionHooks);
    }

    /**
     * Connection constructor.
     *
     * @param config connection configuration.
     */
    protected Connection(ConnectionConfiguration config) {
        // Ids are shared across all subclasses and handed out in creation order: 0, 1, 2 and so
        // on.
        connectionId = idCounter.getAndIncrement();
        this.config = config;
    }

    /**
     * Get the port of this connection's config.
     *
     * @return Config port
     */
    public int getPort() {
        return config.getPort();
    }

    /**
     * Register a connection listener.
     *
     * @param connectionListener connect listener.
     */
    public void addConnectionListener(ConnectionClosedListener connectionListener) {
        // A null listener is ignored; contains plus add is not atomic, so two concurrent calls
        // with the same listener could both add it.
        if (connectionListener == null) {
            return;
        }
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    /**
     * All connection listeners.
     *
     * @return All connection closed listeners registered.
     */
    protected Collection<ConnectionClosedListener> getConnectionListeners() {
        return connectionListeners;
    }

    /**
     * The collector is registered at once with the default capacity, and receives messages until
     * its cancel method calls removeCollector.
     */
    public PacketCollector createCollector(MessageFilter filter) {
        PacketCollector packetCollector = new PacketCollector(this, filter);
        collectors.add(packetCollector);
        return packetCollector;
    }

    protected void removeCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    /**
     * Returns the live queue, not a copy; the reader iterates it directly.
     */
    protected Collection<PacketCollector> getCollectors() {
        return collectors;
    }

    public MessageHandler getReceiver() {
        return receiver;
    }

    /**
     * dispatchPacket reads the receiver for each verified packet. If it is null at that moment,
     * the callback task fails and only an error is logged.
     */
    public void setReceiver(MessageHandler messageHandler) {
        this.receiver = messageHandler;
    }

    /**
     * NexusWriter calls this after the stanza is queued, not after it has been written to the
     * stream.
     */
    protected void notifyPostSendListeners(Stanza packet) {
        for (PostSendListenerWrapper wrapper : postSendListeners.values()) {
            wrapper.deliver(packet);
        }
    }

    /**
     * NexusWriter calls this on the caller's thread before queuing; a null stanza skips every
     * listener.
     */
    protected void notifyPreSendListeners(Stanza packet) {
        if (packet != null) {
            for (PreSendListenerWrapper wrapper : preSendListeners.values()) {
                wrapper.deliver(packet);
            }
        }
    }

    /**
     * Connection start hook.
     */
    public void onStart(){
    }

}
