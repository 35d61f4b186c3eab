// Stand-in for the IM connector the chat SDK (com.iqiyi.hcim) logs in to on {connector host}:5333 (ChatClient names
// socket-gateway.example). It listens on the loopback address only; the start command and the tests start it and point
// the connector host name at this machine. It speaks the connector's framing: a 12-byte header (magic 7, channel,
// type, flags, subType, body length, optional byte, last 3 bytes of the body's MD5), the 3-byte heartbeat {7,0,0}, and
// on channel 3 the protobuf-nano envelope ProtoPackets.QYOneMessage. It authenticates logins, answers pings, acks what
// it is sent, relays messages, commands and notices between logged-in users and queues them for users who are not
// online. Its HTTP side (installHttp: /apis/msg/send.action on the IM API host) takes the messages a client sends
// while its link is down, checked against the same tokens, and relays them the same way. All state is in memory;
// there are no fixed replies.
package standin;

import com.google.protobuf.nano.MessageNano;
import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ImServer {

    /** The port ConnectionConfiguration connects to. */
    public static final int PORT = 5333;

    /** One logged-in connection. */
    public static final class Session {
        public final String user;
        public final String sessionId;
        public final String authType;
        public final String deviceId;
        private final Socket socket;

        Session(String user, String sessionId, String authType, String deviceId, Socket socket) {
            this.user = user;
            this.sessionId = sessionId;
            this.authType = authType;
            this.deviceId = deviceId;
            this.socket = socket;
        }
    }

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<ProtoPackets.QYOneMessage>> queued = new ConcurrentHashMap<>();
    private final List<ProtoPackets.QYOneMessage> received = new CopyOnWriteArrayList<>();
    private final List<String> acked = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final AtomicInteger heartbeats = new AtomicInteger();
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicLong ids = new AtomicLong();
    private final List<Map<String, String>> httpSent = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public synchronized ImServer start() throws IOException {
        if (server != null) return this;
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    Thread reader = new Thread(() -> serve(socket), "im-standin-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public synchronized void stop() {
        dropConnections();
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        server = null;
    }

    /** Closes every client connection (the client then logs in again through its relogin loop). */
    public void dropConnections() {
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        sessions.clear();
    }

    /**
     * Registers the token a user must log in with. A user with no registered token is let in with any non-empty
     * token.
     */
    public void addAccount(String user, String token) {
        accounts.put(user, token);
    }

    public boolean isOnline(String user) {
        return sessions.containsKey(user);
    }

    public Session session(String user) {
        return sessions.get(user);
    }

    /** Envelopes the clients sent (auth, messages, commands, notices, pings, acks, logouts), in order. */
    public List<ProtoPackets.QYOneMessage> received() {
        return new ArrayList<>(received);
    }

    /** Message ids the clients acknowledged with a message response. */
    public List<String> acked() {
        return new ArrayList<>(acked);
    }

    /** Client connections accepted since the start or the last drop. */
    public int connections() {
        return sockets.size();
    }

    public int heartbeats() {
        return heartbeats.get();
    }

    public int logins() {
        return logins.get();
    }

    /** Messages taken over HTTP: the form fields the client posted (atoken left out). */
    public List<Map<String, String>> httpSent() {
        return new ArrayList<>(httpSent);
    }

    /** Adds the connector's HTTP send endpoint to the app API stand-in that serves the IM API host. */
    public ImServer installHttp(AppApiServer server) {
        server.route("/apis/msg/send.action", this::httpSend);
        return this;
    }

    /** Code 0 when taken; 1 for missing fields, 2 for a token the sender did not log in with. */
    private AppApiServer.Reply httpSend(AppApiServer.Request r) {
        String from = r.param("from");
        String to = r.param("to");
        String token = accounts.get(from == null ? "" : from);
        int code;
        if (from == null || to == null || r.param("msgid") == null || r.param("content") == null) {
            code = 1;
        } else if (token != null && !token.equals(r.param("atoken"))) {
            code = 2;
        } else {
            Map<String, String> fields = new java.util.LinkedHashMap<>(r.form);
            fields.putAll(r.query);
            fields.remove("atoken");
            httpSent.add(fields);
            relay(from, to, 0, r.param("itype"), r.param("content"), r.param("msgid"));
            code = 0;
        }
        return new AppApiServer.Reply(200, "{\"code\":" + code + "}", "application/json; charset=UTF-8");
    }

    /** Sends a chat message from one user to another; it waits in the queue while the recipient is offline. */
    public String pushMessage(String from, String to, int messageType, String typeName, String body) {
        return relay(from, to, messageType, typeName, body, "m" + nextId());
    }

    private String relay(String from, String to, int messageType, String typeName, String body, String messageId) {
        ProtoPackets.QMessage message = new ProtoPackets.QMessage();
        message.mId = nextId();
        message.messageId = messageId;
        message.createTime = System.currentTimeMillis();
        message.storeId = ids.incrementAndGet();
        message.msgTypeInfo = new ProtoPackets.QMessageTypeInfo();
        message.msgTypeInfo.messageType = messageType;
        message.msgTypeInfo.typeName = typeName;
        message.from = uid(from);
        message.to = uid(to);
        message.bodyContent = body;
        ProtoPackets.QYOneMessage envelope = envelope().setMsg(message);
        deliver(to, envelope);
        return message.messageId;
    }

    /** Sends a command (type as ProtoConverter.toBaseCommand reads it) to a user. */
    public String pushCommand(String from, String to, int type, String content) {
        ProtoPackets.QCommand command = new ProtoPackets.QCommand();
        command.mId = nextId();
        command.cmdId = "c" + nextId();
        command.from = uid(from);
        command.to = uid(to);
        command.type = type;
        command.content = content;
        command.createTime = System.currentTimeMillis();
        deliver(to, envelope().setCmd(command));
        return command.cmdId;
    }

    /** Sends a notice (type as ProtoConverter.toBaseNotice reads it) to a user. */
    public String pushNotice(String from, String to, int type, String content) {
        ProtoPackets.QNotice notice = new ProtoPackets.QNotice();
        notice.mId = nextId();
        notice.noticeId = "n" + nextId();
        notice.from = uid(from);
        notice.to = uid(to);
        notice.type = type;
        notice.content = content;
        notice.createTime = System.currentTimeMillis();
        deliver(to, envelope().setNotice(notice));
        return notice.noticeId;
    }

    // ---- connection handling ----

    private void serve(Socket socket) {
        Session session = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int magic = in.read();
                if (magic < 0) break;
                if (magic != 7) continue;
                int channel = (in.readUnsignedByte() << 8) | in.readUnsignedByte();
                if (channel == 0) {
                    heartbeats.incrementAndGet();
                    continue;
                }
                byte[] rest = new byte[9];
                in.readFully(rest);
                int length = ((rest[3] & 0xff) << 8) | (rest[4] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                byte[] md5 = md5(body);
                if (rest[6] != md5[13] || rest[7] != md5[14] || rest[8] != md5[15]) continue;
                if (channel != 3) continue;
                ProtoPackets.QYOneMessage one = ProtoPackets.QYOneMessage.parseFrom(body);
                received.add(one);
                Session current = handle(one, s, out, session);
                if (current != null) session = current;
            }
        } catch (IOException ignored) {
        } finally {
            sockets.remove(socket);
            if (session != null) sessions.remove(session.user, session);
        }
    }

    private Session handle(ProtoPackets.QYOneMessage one, Socket socket, OutputStream out, Session session)
            throws IOException {
        switch (one.getElementCase()) {
            case 4: { // auth
                ProtoPackets.QAuth auth = one.getAuth();
                ProtoPackets.QAuthResponse response = new ProtoPackets.QAuthResponse();
                response.mId = auth.mId;
                String expected = accounts.get(auth.userId);
                boolean ok = !auth.userId.isEmpty() && !auth.authstr.isEmpty()
                        && (expected == null || expected.equals(auth.authstr));
                if (!ok) {
                    response.code = "A00001";
                    response.msg = "login refused for " + auth.userId;
                    write(out, envelope().setAuthrsp(response));
                    return null;
                }
                Session previous = sessions.get(auth.userId);
                Session created = new Session(auth.userId, UUID.randomUUID().toString(), auth.type,
                        auth.device == null ? "" : auth.device.deviceId, socket);
                sessions.put(auth.userId, created);
                logins.incrementAndGet();
                response.code = previous != null && previous.socket == socket ? "A00007" : "A00000";
                response.msg = "ok";
                response.sessionId = created.sessionId;
                write(out, envelope().setAuthrsp(response));
                flushQueue(created);
                return created;
            }
            case 2: { // message from a client: ack it, then relay it
                ProtoPackets.QMessage message = one.getMsg();
                ProtoPackets.QMessageResponse response = new ProtoPackets.QMessageResponse();
                response.mId = message.mId;
                response.messageId = message.messageId;
                response.sessionType = message.sessionType;
                write(out, envelope().setMsgrsp(response));
                if (message.to != null && message.msgReceipt == null) {
                    message.storeId = ids.incrementAndGet();
                    message.mId = nextId();
                    deliver(message.to.user, envelope().setMsg(message));
                }
                return null;
            }
            case 3: // the client acknowledges a delivered message
                acked.add(one.getMsgrsp().messageId);
                return null;
            case 6: { // ping
                ProtoPackets.QPong pong = new ProtoPackets.QPong();
                pong.mId = one.getPing().mId;
                write(out, envelope().setPong(pong));
                return null;
            }
            case 8: { // command
                ProtoPackets.QCommand command = one.getCmd();
                ProtoPackets.QCommandResponse response = new ProtoPackets.QCommandResponse();
                response.mId = command.mId;
                write(out, envelope().setCmdrsp(response));
                if (command.to != null) deliver(command.to.user, envelope().setCmd(command));
                return null;
            }
            case 13: { // notice
                ProtoPackets.QNotice notice = one.getNotice();
                ProtoPackets.QNoticeResponse response = new ProtoPackets.QNoticeResponse();
                response.mId = notice.mId;
                write(out, envelope().setNoticersp(response));
                if (notice.to != null) deliver(notice.to.user, envelope().setNotice(notice));
                return null;
            }
            case 11: { // logout
                ProtoPackets.QLogoutResponse response = new ProtoPackets.QLogoutResponse();
                response.mId = one.getLogout().mId;
                write(out, envelope().setLogoutrsp(response));
                if (session != null) sessions.remove(session.user, session);
                return null;
            }
            case 15: { // negotiation: TLS is not offered
                ProtoPackets.QNegotiationResponse response = new ProtoPackets.QNegotiationResponse();
                response.mId = one.getNeg().mId;
                response.needTLS = false;
                write(out, envelope().setNegrsp(response));
                return null;
            }
            default:
                return null;
        }
    }

    private void deliver(String user, ProtoPackets.QYOneMessage envelope) {
        Session session = sessions.get(user);
        if (session != null) {
            try {
                write(session.socket.getOutputStream(), envelope);
                return;
            } catch (IOException e) {
                sessions.remove(user, session);
            }
        }
        queued.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(envelope);
    }

    private void flushQueue(Session session) {
        List<ProtoPackets.QYOneMessage> waiting = queued.remove(session.user);
        if (waiting == null) return;
        for (ProtoPackets.QYOneMessage envelope : waiting) {
            deliver(session.user, envelope);
        }
    }

    private static void write(OutputStream out, ProtoPackets.QYOneMessage envelope) throws IOException {
        byte[] body = MessageNano.toByteArray(envelope);
        byte[] md5 = md5(body);
        byte[] frame = new byte[12 + body.length];
        frame[0] = 7;
        frame[1] = 0;
        frame[2] = 3;
        frame[4] = 1;
        frame[6] = (byte) ((body.length >> 8) & 0xff);
        frame[7] = (byte) (body.length & 0xff);
        frame[9] = md5[13];
        frame[10] = md5[14];
        frame[11] = md5[15];
        System.arraycopy(body, 0, frame, 12, body.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (Exception e) {
            return Arrays.copyOf(new byte[0], 16);
        }
    }

    private static ProtoPackets.QYOneMessage envelope() {
        ProtoPackets.QYOneMessage envelope = new ProtoPackets.QYOneMessage();
        envelope.version = "0.1";
        return envelope;
    }

    private static ProtoPackets.QUID uid(String user) {
        ProtoPackets.QUID uid = new ProtoPackets.QUID();
        uid.user = user;
        return uid;
    }

    private String nextId() {
        return "srv-" + ids.incrementAndGet();
    }
}
