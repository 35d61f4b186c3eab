package com.iqiyi.connection;

import com.iqiyi.f.filter.MessageFilter;
import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * As an implementation of the Observer pattern, a PacketCollector aims
 * to make it easier to perform certain actions, such as waiting for a result
 * packet. Stanza collectors are always created from an
 * {@link Connection}.
 */
public class PacketCollector {

    private boolean cancelled = false;
    private Connection connection;
    private MessageFilter filter;
    private ArrayBlockingQueue<ProtoPackets.QYOneMessage> queue;

    /**
     * Creates a new packet collector. If the packet filter is <tt>null<tt>, then
     * all packets will match this collector.
     *
     * @param connection the connection the collector is tied to.
     * @param filter     the packet filter to use.
     * @param size       the number of maximum entries to receive.
     */
    protected PacketCollector(Connection connection, MessageFilter filter, int size) {
        this.connection = connection;
        this.filter = filter;
        this.queue = new ArrayBlockingQueue<>(size);
    }

    protected PacketCollector(Connection connection, MessageFilter filter) {
        this(connection, filter, ConnectionDefaults.getPacketCollectorSize());
    }

    /**
     * Explicitly cancels the stanza collector so that no more results
     * are queued up. Once a stanza collector has been canceled, it cannot be
     * re-enabled.
     */
    public void cancel() {
        // If the packet collector has already been cancelled, do nothing.
        if (!cancelled) {
            cancelled = true;
            connection.removeCollector(this);
        }
    }

    /**
     * Polls to see if a message matching the packet filter has arrived
     * within the specified timeout, returning a message if so or
     * null if not. In all cases the call will return within the timeout.
     *
     * @param timeout    the amount of time to wait for a result.
     * @param timeUnit   the unit of time the timeout argument is measured in.
     * @return the message that matches the filter or <tt>null<tt>.
     */
    public ProtoPackets.QYOneMessage nextMessage(long timeout, TimeUnit timeUnit) {
        try {
            return queue.poll(timeout, timeUnit);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Processes a message packet. The filter determines which packets will be accepted
     * by the collector.
     *
     * @param message the message to process.
     */
    public void enqueueMessage(ProtoPackets.QYOneMessage message) {
        if (message == null) {
            return;
        }
        if (filter == null || filter.accept(message)) {
            while (!queue.offer(message)) {
                queue.poll();
            }
        }
    }

}
