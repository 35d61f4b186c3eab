/*
 * Singleton that reads framed packets from the connection's input stream on a pooled daemon
 * thread. A byte-level state machine reassembles packets that span several reads, checks each body
 * against digest bytes carried in its header, and dispatches it. The call order for each
 * connection is newConnection to bind the connection and wrap its stream, startup to launch
 * parsing, and shutdown to notify closed listeners and close the stream; the same instance is
 * reused across connections. Verified packets go to a type-specific step, with protobuf messages
 * sent to collectors and text sent to an XML fragment assembler. Every verified packet is then
 * handed to the connection's MessageHandler on a separate small pool.
 */
package com.iqiyi.connection;

import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.hcim.connector.CipherMessage;
import com.iqiyi.hcim.connector.MessageHandler;
import com.iqiyi.hcim.connector.PacketHeader;
import com.iqiyi.hcim.connector.Payload;
import com.iqiyi.hcim.connector.parser.ParserState;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.IoUtils;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.f.digest.Md5Utils;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives packets from the connection's input stream and dispatches them.
 */
class NexusReader {

    /**
     * Holds the hashCode of the Runnable from the latest startup; a parse loop keeps going only
     * while its own runCode still equals this value.
     */
    private volatile int readerToken;
    private BufferedInputStream inputStream;
    private NexusConnection connection;
    /**
     * Holds a stream-opening XML fragment until the matching features fragment arrives in a later
     * packet.
     */
    private StringBuilder partialXml;
    private Future<?> readerFuture;
    /**
     * Each startup submits one parse task here; the threads are daemons, so a read that stays
     * blocked does not keep the JVM alive.
     */
    private final ExecutorService readerPool = Executors.newFixedThreadPool(20, new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            String threadName = "nexus-reader-" + threadCounter.getAndIncrement();
            Logger.debug("NexusReader newThread: " + threadName);
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Runs MessageHandler callbacks off the parsing thread so a slow handler does not stall
     * reading. With three threads, callbacks for consecutive packets may run concurrently and
     * finish out of order.
     */
    private ExecutorService listenerPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            String threadName = "nexus-reader-listener-" + threadCounter.getAndIncrement();
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Cleared by newConnection and set by shutdown. It decides whether closed listeners are
     * notified and whether a read failure is reported to the connection.
     */
    volatile boolean closed;

    private NexusReader() {
        Logger.debug("NexusReader init");
    }

    /**
     * Interface fields are implicitly static final, so the instance is created thread-safely on
     * the first getInstance call.
     */
    interface ReaderHolder {
        NexusReader instance = new NexusReader();
    }

    static NexusReader getInstance() {
        return ReaderHolder.instance;
    }

    /**
     * Replaces the connection and stream fields that parseInput reads and clears closed, so the
     * loop launched by the next startup reads from the new stream.
     */
    NexusReader newConnection(NexusConnection nexusConnection) {
        Logger.debug("NexusReader newConnection");
        this.connection = nexusConnection;
        this.inputStream = new BufferedInputStream(connection.inputStream);
        closed = false;
        return this;
    }

    /**
     * Synchronized so that two concurrent startups cannot each keep a future. The previous task is
     * cancelled with interrupt, and the new token also makes the old loop stop at its next check.
     */
    synchronized void startup() {
        Logger.debug("NexusReader startup");
        if (readerFuture != null) {
            Logger.debug("NexusReader startup, readerFuture cancel");
            readerFuture.cancel(true);
        }
        readerFuture = readerPool.submit(new Runnable() {
            @Override
            public void run() {
                // The token is set on the pool thread when the task starts running, so an older
                // loop sees a mismatch from that moment on.
                readerToken = this.hashCode();
                Logger.debug("NexusReader startup, submit runCode: " + readerToken);
                parseInput(readerToken);
            }
        });
    }

    public void shutdown() {
        Logger.debug("NexusReader shutdown");
        // Listeners are notified only on the first shutdown after newConnection. An exception from
        // one listener is printed and does not stop the rest.
        if (!closed) {
            for (ConnectionClosedListener listener : connection.getConnectionListeners()) {
                try {
                    listener.connectionClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        closed = true;
        if (readerFuture != null) {
            Logger.debug("NexusReader shutdown, readerFuture cancel");
            readerFuture.cancel(true);
        }
        // Closing the stream makes a blocked read fail; parseInput then sees closed and does not
        // call shutdownOnError.
        IoUtils.closeQuietly(inputStream);
        Logger.debug("NexusReader shutdown, closeStream done");
    }

    // Message bytes parser.
    private void parseInput(int runCode) {
        try {
            /*
             * Parser states:
             * VOID_BYTE     - wait for the version byte that starts a packet.
             * BUSINESS      - read the two business type bytes.
             * HEADER        - complete the 12-byte packet header.
             * BODY_START    - $(length) bytes as packet body.
             * BODY_REMAIN   - $(length) bytes as packet body while BODY_START length not enough.
             */
            ParserState state
                    = ParserState.VOID_BYTE;
            // Each read fills at most 2048 bytes and is copied into bytes, so a packet larger than
            // one read must pass through BODY_REMAIN.
            byte[] buffer = new byte[2048];
            int bodyRemainLength = 0;
            byte[] businessBytes = null;
            byte[] headerBytes = null;
            PacketHeader header = null;
            int headerBytesSize = 0;
            int readSize = 0;
            byte[] previousBody = null;

            // The loop ends when the stream reports end (-1) or when a newer startup has changed
            // readerToken.
            while (runCode == readerToken && (readSize = inputStream.read(buffer)) != -1) {

                byte[] bytes = Arrays.copyOfRange(buffer, 0, readSize);

                Log.d("CONNECTOR", "Recv(" + bytes.length + "): " + NetworkUtils.bytesToHex(bytes));

                for (int i = 0; i < readSize; i++) {
                    int currentByte = bytes[i];

                    switch (state) {
                        case VOID_BYTE:
                            // Bytes before a version byte are skipped, which also resynchronises
                            // the parser after a rejected packet.
                            if ((byte) currentByte == Payload.VERSION) {
                                state = ParserState.BUSINESS;
                            }
                            break;

                        case BUSINESS:
                            // The two business bytes fill the low half of a zeroed 4-byte array,
                            // so the big-endian int is 0 to 65535; for example 0x00 0x01 gives 1.
                            if (businessBytes == null) {
                                businessBytes = new byte[4];
                                businessBytes[2] = (byte) currentByte;
                            } else {
                                businessBytes[3] = (byte) currentByte;
                                int biz = ByteBuffer.wrap(businessBytes).getInt();

                                if (biz == 0) {
                                    // reset parser state, ignore packet.
                                    state = ParserState.VOID_BYTE;
                                    businessBytes = null;
                                } else {
                                    state = ParserState.HEADER;
                                }
                            }
                            break;

                        case HEADER:
                            // On the first HEADER byte, the array is seeded with the version and
                            // the two business bytes, and headerBytesSize starts at 3. The HEADER
                            // state therefore consumes nine more bytes, at indexes 3 to 11.
                            if (headerBytes == null) {
                                headerBytes = new byte[12];
                                headerBytes[0] = PacketHeader.VERSION;
                                headerBytes[1] = businessBytes[2];
                                headerBytes[2] = businessBytes[3];
                                businessBytes = null;
                                headerBytesSize = 3;
                            }
                            if (headerBytesSize < 12) {
                                headerBytes[headerBytesSize++] = (byte) currentByte;
                            }
                            // Once 12 bytes are in, the header is parsed and the partial header
                            // state is cleared on both the accept path and the reject path.
                            if (headerBytesSize == 12) {
                                header = PacketHeader.fromBytes(headerBytes);
                                // Business types 1, 2, 3 and 8 carry a body; any other resets the parser.
                                if (header.getLength() >= 0
                                        && (header.getSequence() == 1
                                        || header.getSequence() == 2
                                        || header.getSequence() == 3
                                        || header.getSequence() == 8)) {
                                    state = ParserState.BODY_START;
                                } else {
                                    // reset parser state, ignore packet.
                                    state = ParserState.VOID_BYTE;
                                    headerBytes = null;
                                    header = null;
                                    headerBytesSize = 0;
                                    break;
                                }
                                headerBytes = null;
                                headerBytesSize = 0;
                            }
                            break;

                        case BODY_START:
                            // The whole body is in this chunk when its length is at most the bytes
                            // left. For example, with readSize 100, i 40 and length 30, bytes 40
                            // to 69 are copied and i becomes 69, so the next loop step starts a
                            // new packet at 70. A length of 0 gives an empty body and reprocesses
                            // the current byte.
                            if (header.getLength() <= readSize - i) {
                                byte[] body = Arrays.copyOfRange(bytes, i, i + header.getLength());
                                dispatchPacket(new CipherMessage(header, body));
                                i = i + header.getLength() - 1;
                                state = ParserState.VOID_BYTE;
                                header = null;
                            } else {
                                // The rest of the chunk is saved as the start of the body and
                                // counted, and i jumps to the end so the next read continues the
                                // body.
                                bodyRemainLength = readSize - i;
                                previousBody = Arrays.copyOfRange(bytes, i, readSize);
                                i = readSize - 1;
                                state = ParserState.BODY_REMAIN;
                            }
                            break;

                        case BODY_REMAIN:
                            // diff is the number of body bytes still missing. For example, a
                            // length of 3000 with 1800 collected gives 1200. This state is always
                            // entered at i = 0 of a new chunk, because the earlier steps set i to
                            // readSize - 1.
                            int diff = header.getLength() - bodyRemainLength;
                            if (diff >= 0 && diff <= readSize - i) {
                                byte[] currentBody = Arrays.copyOfRange(bytes, i, diff + i);
                                if (previousBody != null) {
                                    byte[] body = NetworkUtils.concat(previousBody, currentBody);
                                    dispatchPacket(new CipherMessage(header, body));
                                    previousBody = null;
                                }
                                i = i + diff - 1;
                                state = ParserState.VOID_BYTE;
                                header = null;
                                bodyRemainLength = 0;
                            } else {
                                // The chunk is too short, so its bytes are appended to the saved
                                // body and counted, and the parser stays in BODY_REMAIN for the
                                // next read.
                                bodyRemainLength = bodyRemainLength + readSize - i;
                                byte[] currentBody = Arrays.copyOfRange(bytes, i, readSize - i);
                                if (previousBody != null) {
                                    previousBody = NetworkUtils.concat(previousBody, currentBody);
                                }
                                i = readSize - 1;
                                state = ParserState.BODY_REMAIN;
                            }
                            break;

                    }
                }
            }

            // End of stream is turned into a SocketException so that the catch below treats it as
            // a connection error; a token change only logs.
            if (readSize == -1) {
                Logger.debug("NexusReader, Parser: Socket closed.");
                throw new SocketException("Socket closed.");
            } else {
                Logger.debug("NexusReader, Parser: Over");
            }

        } catch (Throwable e) {
            // A failure is reported only while neither this reader nor the connection is already
            // shut down, so closing the stream on purpose is not treated as an error.
            if (!closed && !connection.isShutdown()) {
                connection.shutdownOnError(e);
            }
        }
    }

    /**
     * Process received packets.
     *
     * @param cipherMessage Received arcane packet.
     */
    private void dispatchPacket(final CipherMessage cipherMessage) {

        PacketHeader header = cipherMessage.getSession();
        byte[] body = cipherMessage.getCipherText();

        // Packets that fail the digest check are dropped before any typed handling and before the
        // MessageHandler callback.
        boolean isBodyVerify = verifyBody(header.getPayload(), body);

        if (!isBodyVerify) {
            Logger.debug("NexusReader, processArcane isBodyVerify: " + isBodyVerify + ", header: " + header.toString());
            return;
        }

        Logger.debug("NexusReader, processArcane, biz: " + header.getSequence() + " len: " + header.getLength());

        // Types with no case here, such as 8, skip typed handling but still reach the
        // MessageHandler below.
        switch (header.getSequence()) {
            case 1:
                handleXmppMessage(cipherMessage);
                break;
            case 2:
                logPushMessage(cipherMessage);
                break;
            case 3:
                dispatchQimMessage(cipherMessage);
                break;
        }

        // The handler is read now, on the parsing thread, so a later setReceiver does not change
        // callbacks that are already queued.
        final MessageHandler handler = connection.getReceiver();

        // call back of received data.
        listenerPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.handle(cipherMessage);
                } catch (Exception e) {
                    Logger.error("NexusReader onArcaneReceive, error: " + e.getMessage());
                }
            }
        });

    }

    private void dispatchQimMessage(CipherMessage cipherMessage) {
        // The body is parsed as a protobuf message and offered to every registered collector, and
        // each collector applies its own filter. A parse failure is printed and skips the
        // collectors, but the packet still reaches the MessageHandler.
        if (cipherMessage != null && cipherMessage.getCipherText() != null) {
            try {
                ProtoPackets.QYOneMessage appMsg = ProtoPackets.QYOneMessage.parseFrom(cipherMessage.getCipherText());
                Logger.logMessage(appMsg);
                for (PacketCollector packetCollector : connection.getCollectors()) {
                    packetCollector.enqueueMessage(appMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("NexusReader, processQimArcane: conn msg is null or body is null.");
        }
    }

    /**
     * Only logs the packet; nothing else is done with it here.
     */
    private void logPushMessage(CipherMessage cipherMessage) {
        if (cipherMessage != null && cipherMessage.getCipherText() != null) {
            Logger.debug("NexusReader, processPushArcane: " + cipherMessage.toString());
        } else {
            Logger.debug("NexusReader, processPushArcane: conn msg is null or body is null.");
            return;
        }
    }

    private void handleXmppMessage(CipherMessage cipherMessage) {
        String bodyString = null;
        if (cipherMessage != null && cipherMessage.getCipherText() != null) {
            try {
                // UTF-8 is a charset every JVM must support, so this exception is not expected
                // here.
                bodyString = new String(cipherMessage.getCipherText(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logger.debug("NexusReader, processXmppArcane bodyString: " + bodyString);
        } else {
            Logger.debug("NexusReader, processXmppArcane bodyString: conn msg is null or body is null");
            return;
        }
        String xmlFragment = assembleXmppFragment(bodyString);
        // An empty fragment is only logged; in both cases the method returns without further
        // action.
        if (TextUtils.isEmpty(xmlFragment)) {
            Logger.debug("NexusReader, processXmppArcane bodyString is null or empty string");
            return;
        }
    }

    /**
     * A fragment containing a stream opening starts a fresh buffer and is returned unchanged. A
     * features fragment is appended to a non-empty buffer, and the joined text is returned while
     * the buffer is cleared. For example, a body "<stream:error>x</stream:error></stream:stream>"
     * is cut before the closing tag and stripped of "stream:", giving "<error>x</error>".
     */
    private String assembleXmppFragment(String bodyString) {
        String xmlFragment = bodyString;

        if (bodyString.contains("<stream:stream")) {
            partialXml = new StringBuilder(bodyString);
        } else if (bodyString.contains("<stream:features")) {
            if (partialXml != null && partialXml.length() != 0) {
                partialXml.append(bodyString);
                xmlFragment = partialXml.toString();
                partialXml = null;
            }
        } else if (bodyString.endsWith("</stream:error></stream:stream>")) {
            int i = xmlFragment.indexOf("</stream:stream>");
            // The check i > 0 needs text before the closing tag; otherwise the fragment is
            // returned as received.
            if (i > 0) {
                xmlFragment = xmlFragment.substring(0, i).replace("stream:", "");
            }
        }
        return xmlFragment;
    }

    /**
     * Compares each payload byte with the matching byte from the tail of the body's digest. With a
     * 4-byte payload and a digest of length n, payload[0] is checked against digest[n-4]. An empty
     * payload always passes.
     */
    private boolean verifyBody(byte[] payload, byte[] body) {
        byte[] bodyMd5 = Md5Utils.digest(body);
        for (int i = 0; i < payload.length; i++) {
            final int payloadByte = payload[i];
            final int md5Byte = bodyMd5[bodyMd5.length - payload.length + i];
            if (payloadByte != md5Byte) {
                return false;
            }
        }
        return true;
    }

}
