/*
 * Runs one socket connection to the server. connect opens a socket to the first configured host
 * that accepts it, then binds its streams to reader and writer instances obtained from their
 * singletons and starts both. Afterwards startTls can wrap that same socket in TLS 1.2 and rebind
 * the streams. Teardown goes through shutdown, reached from disconnect or from shutdownOnError,
 * and shutdownOnError also notifies the closed listeners. The connected and closed flags and the
 * inherited input and output streams are the state these paths share.
 */
package com.iqiyi.connection;

import com.iqiyi.connection.net.host.HostAddress;
import com.iqiyi.f.stanza.Stanza;
import com.iqiyi.f.stanza.StanzaError;
import com.iqiyi.hcim.utils.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class NexusConnection extends Connection {
    private Socket socket;
    private String connectionID = null;
    private String user = null;
    private boolean connected = false;
    private boolean authenticated = false;
    /**
     * Volatile so isShutdown sees the value other threads set; shutdown sets it and a successful
     * host connect clears it.
     */
    private volatile boolean closed = false;
    /**
     * Cleared by shutdown, so ConnectionCreatedListener hooks run only on the first initConnection
     * of this object.
     */
    private boolean firstConnect = true;
    private boolean pendingReconnect = false;
    /**
     * Sticky reconnect flag: markReconnect can only raise it, and disconnect is what lowers it
     * again.
     */
    private boolean reconnectPending = false;
    private boolean presenceEnabled = false;
    private boolean tlsEnabled = false;

    NexusReader reader;
    private NexusWriter writer;
    private boolean connectionPending;

    public NexusConnection(ConnectionConfiguration config) {
        super(config);
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isShutdown() {
        return this.closed;
    }


    protected void shutdown() {
        markReconnect(pendingReconnect);
        pendingReconnect = false;
        firstConnect = false;

        try {
            // Waits 150 ms before stopping the reader and writer; an interrupt here is swallowed
            // and shutdown continues.
            Thread.sleep(150);
        } catch (Exception e) {
        }

        if (this.reader != null) {
            this.reader.shutdown();
        }
        if (this.writer != null) {
            this.writer.shutdown();
        }

        closed = true;

        try {
            // Any Throwable from closing, including when no socket is set, is printed, and the
            // state below is still reset.
            this.socket.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.connected = false;
        this.authenticated = false;

        // Drops the streams inherited from Connection so the next initReaderAndWriter takes fresh
        // ones from the new socket.
        this.inputStream = null;
        this.outputStream = null;
    }

    public void disconnect() {
        NexusReader connReader = this.reader;
        NexusWriter connWriter = this.writer;

        // Does nothing before initConnection has created both reader and writer, or once the
        // connection is no longer marked connected, so repeated calls only log.
        if (connReader == null || connWriter == null) {
            Logger.d("Nexus disconnect, (connReader == null || connWriter == null)");
            return;
        }
        Logger.d("Nexus disconnect, disconnectWithoutPresence.");
        if (!this.isConnected()) {
            return;
        }

        Logger.d("Nexus disconnect, isConnected.");
        shutdown();
        Logger.d("Nexus disconnect, shutdown.");
        // Cleared after shutdown, so an explicit disconnect leaves no reconnect pending even if
        // shutdown marked one.
        reconnectPending = false;
    }

    public boolean sendPacket(Stanza packet) {
        // Throws IllegalStateException before connect or after shutdown and NullPointerException
        // for a null packet; otherwise returns the writer's own result.
        if (!this.isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        } else if (packet == null) {
            throw new NullPointerException("Packet is null.");
        } else {
            return this.writer.sendPacket(packet);
        }
    }

    private void connectUsingConfiguration(ConnectionConfiguration config) throws ConnectionException {
        Logger.d("Nexus connectUsingConfiguration");
        // Tries hosts in list order and keeps the first socket that opens; with an empty list
        // nothing is opened and nothing is thrown here.
        Iterator hosts = config.getHostAddresses().iterator();
        while (hosts.hasNext()) {
            HostAddress hostAddress = (HostAddress) hosts.next();
            String host = hostAddress.getHost();
            int port = hostAddress.getPort();
            ConnectionException connectionException;
            try {
                if (config.getSocketFactory() == null) {
                    this.socket = new Socket(host, port);
                } else {
                    this.socket = config.getSocketFactory().createSocket(host, port);
                }
                InetAddress inetAddress = socket.getInetAddress();
                Logger.d(String.format("Nexus connectUsingConfiguration, connect: %s(%s)", inetAddress.getHostName(), inetAddress.getHostAddress()));
                connectionException = null;
            } catch (UnknownHostException e) {
                String ioe = "Could not connect to " + host + ":" + port;
                connectionException = new ConnectionException(ioe,
                        new StanzaError(StanzaError.ErrorCondition.REMOTE_SERVER_TIMEOUT), e);
            } catch (ConnectException e) {
                String ioe = "ConnectException connecting to " + host + ":" + port;
                connectionException = new ConnectionException(ioe,
                        new StanzaError(StanzaError.ErrorCondition.NETWORK_UNREACHABLE), e);
            } catch (IOException e) {
                String ioe = "IOException connecting to " + host + ":" + port;
                connectionException = new ConnectionException(ioe,
                        new StanzaError(StanzaError.ErrorCondition.REMOTE_SERVER_ERROR), e);
            } catch (Throwable e) {
                connectionException = new ConnectionException(e);
            }

            // Each failure is stored on its HostAddress, and only the last host's failure is
            // thrown. Example: hosts A and B, A refuses with ConnectException and B opens; A keeps
            // a NETWORK_UNREACHABLE exception and config is set to B.
            if (connectionException != null) {
                hostAddress.setException(connectionException);
                if (hosts.hasNext()) {
                    continue;
                }
                throw connectionException;
            }

            config.setHostAddress(hostAddress);
            break;
        }

        // Reset after any earlier shutdown, since the same object can connect again.
        this.closed = false;
    }

    private void initConnection() throws ConnectionException {
        Logger.d("Nexus initConnection");
        this.reader = null;
        this.writer = null;
        this.connectionPending = false;
        // Runs outside the try below, so a stream failure here propagates without the cleanup in
        // the catch block.
        this.initReaderAndWriter();

        try {
            // The writer is created and started before the reader, and connected turns true only
            // after both startups return.
            this.writer = NexusWriter.getInstance().newConnection(this);
            this.reader = NexusReader.getInstance().newConnection(this);

            this.writer.startup();
            this.reader.startup();

            this.connected = true;
            this.authenticated = false;

            if (this.firstConnect) {
                // A hook that throws is caught below and tears the new connection down.
                Iterator hooks = this.getHooks().iterator();

                while (hooks.hasNext()) {
                    ConnectionCreatedListener hook = (ConnectionCreatedListener) hooks.next();
                    hook.connectionCreated(this);
                }
            }

        } catch (Exception e) {
            // Releases writer, reader, streams and socket in that order, ignoring each close
            // error, then marks the connection down and rethrows the original exception.
            Logger.d("Nexus initConnection, error: " + e);
            if (this.writer != null) {
                try {
                    this.writer.shutdown();
                } catch (Throwable ignored) {
                }

                this.writer = null;
            }

            if (this.reader != null) {
                try {
                    this.reader.shutdown();
                } catch (Throwable ignored) {
                }

                this.reader = null;
            }

            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (Throwable ignored) {
                }

                this.inputStream = null;
            }

            if (this.outputStream != null) {
                try {
                    this.outputStream.close();
                } catch (Throwable ignored) {
                }

                this.outputStream = null;
            }

            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (Exception ignored) {
                }

                this.socket = null;
            }

            this.markReconnect(this.pendingReconnect);
            this.pendingReconnect = false;
            this.connected = false;
            this.authenticated = false;

            throw e;
        }
    }

    private void initReaderAndWriter() throws ConnectionException {
        Logger.d("Nexus initReaderAndWriter");
        try {
            // Overwrites the inherited streams; startTls calls this again so they point at the SSL
            // socket.
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
        } catch (IOException e) {
            throw new ConnectionException("NexusError establishing connection with server.", new StanzaError(StanzaError.ErrorCondition.REMOTE_SERVER_ERROR, "NexusError establishing connection with server."), e);
        }
    }

    public void startTls() throws Exception {
        Logger.d("Nexus startTls");
        //使用老的 socket
        final Socket plainSocket = this.socket;

        // Must follow connect, because host and port come from the address
        // connectUsingConfiguration stored in config.
        SSLContext tlsContext;
        tlsContext = SSLContext.getInstance("TLSv1.2");
        KeyManager[] kms = null;
        TrustManager[] tms = null;
        // Null key and trust managers make SSLContext use the platform defaults, so the server
        // certificate is checked against the default trust store.
        tlsContext.init(kms, tms, null);
        // Layers TLS over the open plain socket; the final true means closing the SSL socket also
        // closes the plain one.
        this.socket = tlsContext.getSocketFactory().createSocket(plainSocket, config.getHost(), config.getPort(), true);

        final SSLSocket sslSocket = (SSLSocket) this.socket;

        sslSocket.setUseClientMode(true);
        sslSocket.setEnabledProtocols(new String[]{
                "TLSv1.2"
        });

        // Streams are rebound before the handshake so later reads and writes go through TLS.
        this.initReaderAndWriter();
        sslSocket.startHandshake();
        // The default HTTPS hostname verifier checks the certificate against the configured host.
        // On a mismatch the socket is closed and SSLPeerUnverifiedException is thrown, leaving
        // tlsEnabled false.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(config.getHost(), sslSocket.getSession())) {
            try {
                sslSocket.close();
            } catch (IOException ignored) {
            }
            throw new SSLPeerUnverifiedException("Certificate does not match host " + config.getHost());
        }
        this.tlsEnabled = true;
        Logger.d("Nexus startTls, end.");
    }

    public void connect() throws ConnectionException {
        // The socket must exist before initConnection reads its streams.
        connectUsingConfiguration(config);
        initConnection();
    }

    private void markReconnect(boolean pendingReconnect) {
        // Only a false flag is replaced, so once true it stays true until disconnect clears it.
        if (!reconnectPending) {
            reconnectPending = pendingReconnect;
        }
    }

    /**
     * Shuts the current connection down when an error occurs.
     */
    synchronized void shutdownOnError(Throwable e) {
        // Counts the reader and writer that are absent or already closed.
        int count = 0;

        if (reader == null || reader.closed) {
            count++;
        }
        if (writer == null || writer.closed) {
            count++;
        }
        //已经shutdown
        if (count == 2) {
            return;
        }

        // Marks both closed before shutdown so any later call returns early.
        if (reader != null) {
            reader.closed = true;
        }

        if (writer != null) {
            writer.closed = true;
        }

        shutdown();
        Iterator listeners = this.getConnectionListeners().iterator();

        while (listeners.hasNext()) {
            ConnectionClosedListener listener = (ConnectionClosedListener) listeners.next();
            // A listener that throws is printed, and the rest are still notified.
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isSecure() {
        // Compares the port from getPort with 5333, the port ConnectionConfiguration's public
        // constructor uses; tlsEnabled is not consulted.
        return getPort() == 5333;
    }
}
