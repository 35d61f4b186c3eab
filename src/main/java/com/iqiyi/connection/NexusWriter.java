/*
 * Singleton that queues stanzas from sendPacket and writes them in order on one daemon thread,
 * through a ConnectorOutputStream built over the connection's output stream. newConnection binds
 * the connection and encoder, startup launches the write loop, and shutdown stops it and closes
 * the encoder. The bounded queue also serves as the monitor the writer waits on and that senders
 * notify. A stanza with an extension is written as a packet; any other stanza is written as its
 * element name in text form. An IOException in the write loop shuts the connection down.
 */
package com.iqiyi.connection;

import com.iqiyi.f.stanza.Stanza;
import com.iqiyi.hcim.connector.ConnectorOutputStream;
import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Send stanza through stream.
 */
public class NexusWriter {

    /**
     * Cleared by newConnection and set by shutdown or a write failure; while it is set, sendPacket
     * refuses stanzas and the write loop ends.
     */
    volatile boolean closed;
    private Future<?> writerFuture;
    private Thread writerThread;
    /**
     * Holds the hashCode of the Runnable from the latest startup; writeLoop runs only while its
     * runCode matches this value.
     */
    private volatile int writerToken;

    private ConnectorOutputStream encoder;

    private NexusConnection connection;
    /**
     * With a single thread, stanzas are written strictly in queue order.
     */
    private final ExecutorService writerPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nexus-writer");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Stanzas waiting to be written.
     */
    private final BlockingQueue<Stanza> sendQueue = new ArrayBlockingQueue<>(500, true);

    interface WriterHolder {
        NexusWriter instance = new NexusWriter();
    }

    private NexusWriter() {
    }

    static NexusWriter getInstance() {
        return WriterHolder.instance;
    }

    NexusWriter newConnection(NexusConnection nexusConnection) {
        this.connection = nexusConnection;
        // The encoder is told whether the connection is secure, and shutdown closes this encoder.
        this.encoder = new ConnectorOutputStream(connection.outputStream, connection.isSecure());
        closed = false;
        return this;
    }

    /**
     * Sends the specified stanza to the server.
     *
     * @param packet the stanza to send.
     */
    boolean sendPacket(Stanza packet) {
        if (!closed) {
            // Pre-send listeners run on the caller's thread before queuing. If put is interrupted,
            // they have already run, the post-send listeners do not run, and false is returned.
            connection.notifyPreSendListeners(packet);
            try {
                sendQueue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.error("sendPacket Interrupted");
                return false;
            }
            // Wakes nextPacket, which waits on this same monitor.
            synchronized (sendQueue) {
                sendQueue.notifyAll();
            }
            // Post-send listeners run once the stanza is queued, before it is actually written.
            connection.notifyPostSendListeners(packet);
            return true;
        } else {
            return false;
        }
    }

    void startup() {
        if (writerFuture != null) {
            writerFuture.cancel(true);
        }
        // With one pool thread, the new task runs only after any earlier write loop has returned.
        writerFuture = writerPool.submit(new Runnable() {
            @Override
            public void run() {
                writerToken = this.hashCode();
                writeLoop(writerToken);
            }
        });
    }

    /**
     * Stops writing, wakes up the waiting writer and closes the output stream.
     */
    public void shutdown() {
        // closed is set before the wake-up, so a waiting nextPacket sees it and returns null
        // instead of waiting again.
        closed = true;
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
        if (writerThread != null) {
            writerThread.interrupt();
        }
        if (writerFuture != null) {
            writerFuture.cancel(true);
        }
        IoUtils.closeQuietly(encoder);
    }

    /**
     * Returns the next available stanza from the queue for writing.
     *
     * @return the next available stanza for writing or <tt>null</tt> if a shutdown is requested.
     */
    private Stanza nextPacket() {
        // Returns null only once closed is set. An interrupt is logged and the wait is retried.
        Stanza packet = null;
        // Wait until there's a packet or we're shutdown
        while (!closed) {
            try {
                // Polling and waiting happen under the monitor that sendPacket notifies, so a
                // notify sent after a failed poll cannot arrive before the wait and be lost.
                synchronized (sendQueue) {
                    packet = sendQueue.poll();
                    if (packet != null || closed) {
                        break;
                    }
                    sendQueue.wait();
                }
            } catch (InterruptedException e) {
                Logger.error("nextPacket Interrupted");
            }
        }
        return packet;
    }

    // byte write executor.
    private void writeLoop(int runCode) {
        try {
            while (!closed && writerToken == runCode) {
                Stanza stanza = nextPacket();
                if (stanza != null) {
                    if (stanza.getExtension() != null) {
                        encoder.writePacket(stanza.getExtension());
                    } else {
                        encoder.writeText(stanza.getElementName());
                    }
                    // Flushing only when the queue is empty batches back-to-back stanzas into one
                    // flush.
                    if (sendQueue.isEmpty()) {
                        encoder.flush();
                    }
                }
            }
            // Flush out any remaining stanzas before finishing.
            try {
                // Stanzas still queued when the loop ends are written and flushed. Any failure
                // here is printed, and the queue is then cleared and the encoder closed.
                while (!sendQueue.isEmpty()) {
                    Stanza stanza = sendQueue.remove();
                    if (stanza.getExtension() != null) {
                        encoder.writePacket(stanza.getExtension());
                    } else {
                        encoder.writeText(stanza.getElementName());
                    }
                }
                encoder.flush();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            sendQueue.clear();
            try {
                encoder.close();
            } catch (Throwable ex) {

            }
        } catch (IOException e) {
            // A write failure marks the writer closed and reports the error through
            // shutdownOnError, unless a shutdown is already under way or the connection has no
            // reader.
            if (!closed && !connection.isShutdown()) {
                closed = true;
                if (connection.reader != null) {
                    connection.shutdownOnError(e);
                }
            }
        }
    }

}
