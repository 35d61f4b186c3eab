// Stand-in for the conference (MCU) signalling server the RTC SDK's ConferenceClient talks to: socket.io
// (protocol of socket.io-client 0.8.x) on 127.0.0.1. It keeps rooms in memory: "token" logs a client into the
// room its token names ({host, secure, room, user}) and answers {clientId, users, streams}; "publish" and
// "subscribe" answer with the stream id and then answer the client's SDP offer ("signaling_message") with an
// SDP answer on "signaling_message_erizo"; the others in the room get user_join / add_stream / remove_stream /
// user_leave / custom_message as the events happen, and voiceActivity() reports speaking levels as the MCU's
// mixer does. MCU-lite clients (ConferenceClient2) "auth" first, then "join" {userName, room} as a token would.
// No media is relayed. Its HTTP side (createToken/) hands out
// the join tokens.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.MultiTypeArgs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ConferenceServer {

    /** One logged-in client. */
    public static final class Member {
        public final String clientId;
        public final String room;
        public final String user;
        final SocketIOClient socket;

        Member(String clientId, String room, String user, SocketIOClient socket) {
            this.clientId = clientId;
            this.room = room;
            this.user = user;
            this.socket = socket;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", clientId);
            m.put("name", user);
            m.put("role", "presenter");
            return m;
        }
    }

    /** One published stream. */
    public static final class Published {
        public final String id;
        public final String owner;
        public final String room;
        public final boolean audio;
        public final boolean video;

        Published(String id, String owner, String room, boolean audio, boolean video) {
            this.id = id;
            this.owner = owner;
            this.room = room;
            this.audio = audio;
            this.video = video;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("from", owner);
            m.put("audio", audio);
            m.put("video", video);
            return m;
        }
    }

    /** Rooms the MCU mixes (mixRoom): their members also get the room's mixed stream "<room>-mix". */
    private final java.util.Set<String> mixedRooms = ConcurrentHashMap.newKeySet();
    /** MCU-lite clients that passed "auth": client id -> user name. */
    private final Map<String, String> authed = new ConcurrentHashMap<>();
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, Published> streams = new ConcurrentHashMap<>();
    /** Stream ids each client subscribed. */
    private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<>();
    /** Every event received, as "clientId event". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private SocketIOServer server;
    private com.sun.net.httpserver.HttpServer tokenService;
    private int port;

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public int start() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("token", Map.class, (client, data, ack) -> onToken(client, data, ack));
        // MCU-lite (ConferenceClient2): "auth" {userName, token, expireTime}, then "join" {userName, room}
        server.addEventListener("auth", Map.class, (client, data, ack) -> {
            log.add(id(client) + " auth " + data.get("userName"));
            if (data.get("userName") == null || data.get("token") == null || "".equals(data.get("token"))) {
                ack.sendAckData("error", "no user or token");
            } else {
                authed.put(id(client), data.get("userName").toString());
                ack.sendAckData("success");
            }
        });
        server.addEventListener("join", Map.class, (client, data, ack) -> {
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("room", data.get("room"));
            token.put("user", data.get("userName"));
            if (!String.valueOf(data.get("userName")).equals(authed.get(id(client)))) {
                ack.sendAckData("error", "not authenticated");
                return;
            }
            onToken(client, token, ack);
        });
        server.addMultiTypeEventListener("publish", (client, args, ack) -> onPublish(client, args, ack), Map.class, String.class);
        server.addMultiTypeEventListener("subscribe", (client, args, ack) -> onSubscribe(client, args, ack), Map.class, String.class);
        server.addMultiTypeEventListener("signaling_message", (client, args, ack) -> onSignaling(client, args, ack), Map.class, String.class);
        server.addEventListener("unpublish", String.class, (client, id, ack) -> onUnpublish(client, id, ack));
        server.addEventListener("unsubscribe", String.class, (client, id, ack) -> onUnsubscribe(client, id, ack));
        server.addEventListener("customMessage", Map.class, (client, data, ack) -> onCustomMessage(client, data, ack));
        server.addEventListener("leave", Object.class, (client, data, ack) -> {
            log.add(id(client) + " leave");
            leave(client);
            if (ack.isAckRequested()) {
                ack.sendAckData("success");
            }
        });
        server.addDisconnectListener(this::leave);
        server.start();
        return port;
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (tokenService != null) {
            tokenService.stop(0);
            tokenService = null;
        }
    }

    /**
     * The MCU's HTTP side on 127.0.0.1:port: POST createToken/ with {room, username} answers the join token
     * of that user for that room (what the RTC SDK fetches before it joins).
     */
    public void startTokenService(int tokenPort) throws IOException {
        tokenService = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", tokenPort), 0);
        tokenService.createContext("/createToken/", exchange -> {
            byte[] answer;
            int status = 200;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                JSONObject request = new JSONObject(body);
                log.add("createToken " + request.getString("room") + " " + request.getString("username"));
                answer = tokenFor(request.getString("room"), request.getString("username")).getBytes("UTF-8");
            } catch (JSONException e) {
                status = 400;
                answer = new byte[0];
            }
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        tokenService.start();
    }

    /** The MCU mixes this room: members joining it get its mixed stream as a real MCU room's. */
    public void mixRoom(String room) {
        mixedRooms.add(room);
    }

    public int port() {
        return port;
    }

    /** The members of a room now. */
    public List<Member> membersOf(String room) {
        List<Member> out = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.room.equals(room)) {
                out.add(m);
            }
        }
        return out;
    }

    /** The streams published in a room now. */
    public List<Published> streamsOf(String room) {
        List<Published> out = new ArrayList<>();
        for (Published p : streams.values()) {
            if (p.room.equals(room)) {
                out.add(p);
            }
        }
        return out;
    }

    public List<String> subscriptionsOf(String clientId) {
        List<String> l = subscriptions.get(clientId);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    private static String id(SocketIOClient client) {
        return client.getSessionId().toString();
    }

    private void toOthers(String room, String exceptId, String event, Object data) {
        for (Member m : membersOf(room)) {
            if (!m.clientId.equals(exceptId)) {
                m.socket.sendEvent(event, data);
            }
        }
    }

    private List<Object> usersJson(String room) {
        List<Object> users = new ArrayList<>();
        for (Member m : membersOf(room)) {
            users.add(m.json());
        }
        return users;
    }

    private void onToken(SocketIOClient client, Map<?, ?> token, AckRequest ack) {
        String clientId = id(client);
        log.add(clientId + " token");
        Object room = token == null ? null : token.get("room");
        Object user = token == null ? null : token.get("user");
        if (room == null || user == null) {
            ack.sendAckData("error", "token names no room or user");
            return;
        }
        Member me = new Member(clientId, room.toString(), user.toString(), client);
        members.put(clientId, me);
        List<Object> streamList = new ArrayList<>();
        for (Published p : streamsOf(me.room)) {
            streamList.add(p.json());
        }
        if (mixedRooms.contains(me.room)) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("device", "mcu");
            video.put("resolutions", java.util.Collections.singletonList("640x480"));
            Map<String, Object> mix = new LinkedHashMap<>();
            mix.put("id", me.room + "-mix");
            mix.put("from", "");
            mix.put("audio", true);
            mix.put("video", video);
            mix.put("view", "common");
            streamList.add(mix);
        }
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("clientId", clientId);
        resp.put("users", usersJson(me.room));
        resp.put("streams", streamList);
        ack.sendAckData("success", new JSONObject(resp).toString());
        Map<String, Object> joined = new LinkedHashMap<>();
        joined.put("user", me.json());
        joined.put("users", usersJson(me.room));
        joined.put("userCount", membersOf(me.room).size());
        toOthers(me.room, clientId, "user_join", new JSONObject(joined).toString());
    }

    private static boolean flag(Object v) {
        return v != null && !Boolean.FALSE.equals(v) && !"false".equals(v.toString());
    }

    private void onPublish(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
        Member me = members.get(id(client));
        log.add(id(client) + " publish");
        if (me == null) {
            ack.sendAckData("error", "not joined");
            return;
        }
        Map<?, ?> msg = args.get(0);
        String streamId = String.valueOf(ids.incrementAndGet());
        Published p = new Published(streamId, me.clientId, me.room, flag(msg.get("audio")) || flag(msg.get("audioEnable")),
                flag(msg.get("video")) || flag(msg.get("videoEnable")));
        streams.put(streamId, p);
        ack.sendAckData("success", streamId);
        toOthers(me.room, me.clientId, "add_stream", new JSONObject(p.json()).toString());
    }

    private void onSubscribe(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
        Member me = members.get(id(client));
        log.add(id(client) + " subscribe");
        Map<?, ?> msg = args.get(0);
        Object streamId = msg.get("streamId");
        if (me == null || streamId == null || !(streams.containsKey(streamId.toString())
                || mixedRooms.contains(me.room) && streamId.toString().equals(me.room + "-mix"))) {
            ack.sendAckData("error", "no such stream");
            return;
        }
        subscriptions.computeIfAbsent(me.clientId, k -> new CopyOnWriteArrayList<>()).add(streamId.toString());
        ack.sendAckData("success", streamId.toString());
    }

    /** Answers an offer: the same sections, with the direction turned around. */
    private void onSignaling(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
        Member me = members.get(id(client));
        Map<?, ?> wrapped = args.get(0);
        Object streamId = wrapped.get("streamId");
        Object inner = wrapped.get("msg");
        if (me == null || streamId == null || !(inner instanceof Map)) {
            return;
        }
        Map<?, ?> msg = (Map<?, ?>) inner;
        log.add(me.clientId + " signaling " + msg.get("type"));
        if (!"offer".equals(msg.get("type"))) {
            return;
        }
        Published p = streams.get(streamId.toString());
        boolean local = p != null && p.owner.equals(me.clientId);
        String offer = String.valueOf(msg.get("sdp"));
        // This answer is the client's own offer text with only its direction attributes switched:
        // a published stream's offer becomes recvonly, and a subscribed one's recvonly becomes
        // sendonly. It therefore carries back the client's own ICE credentials, candidates and
        // DTLS fingerprint, whereas a WebRTC answerer normally answers with its own, so no media
        // connection can form against this stub.
        String answer = offer.replace("a=sendrecv", "a=recvonly").replace("a=sendonly", "a=recvonly");
        if (!local) {
            answer = offer.replace("a=recvonly", "a=sendonly");
        }
        try {
            JSONObject mess = new JSONObject().put("type", "answer").put("sdp", answer);
            JSONObject out = new JSONObject().put(local ? "streamId" : "peerId", streamId.toString()).put("mess", mess.toString());
            client.sendEvent("signaling_message_erizo", out.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void onUnpublish(SocketIOClient client, String streamId, AckRequest ack) {
        log.add(id(client) + " unpublish");
        Published p = streamId == null ? null : streams.get(streamId);
        if (p == null || !p.owner.equals(id(client))) {
            ack.sendAckData("error", "not your stream");
            return;
        }
        streams.remove(streamId);
        ack.sendAckData("success");
        toOthers(p.room, p.owner, "remove_stream", new JSONObject(java.util.Collections.singletonMap("id", streamId)).toString());
    }

    private void onUnsubscribe(SocketIOClient client, String streamId, AckRequest ack) {
        log.add(id(client) + " unsubscribe");
        List<String> l = subscriptions.get(id(client));
        if (l != null) {
            l.remove(streamId);
        }
        ack.sendAckData("success");
    }

    private void onCustomMessage(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        Member me = members.get(id(client));
        log.add(id(client) + " customMessage");
        if (me == null) {
            ack.sendAckData("error", "not joined");
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>(castMap(data));
        out.put("from", me.clientId);
        toOthers(me.room, me.clientId, "custom_message", new JSONObject(out).toString());
        ack.sendAckData("success");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Map<?, ?> m) {
        return (Map<String, Object>) m;
    }

    private void leave(SocketIOClient client) {
        Member me = members.remove(id(client));
        if (me == null) {
            return;
        }
        subscriptions.remove(me.clientId);
        for (Published p : streamsOf(me.room)) {
            if (p.owner.equals(me.clientId)) {
                streams.remove(p.id);
                toOthers(me.room, me.clientId, "remove_stream", new JSONObject(java.util.Collections.singletonMap("id", p.id)).toString());
            }
        }
        Map<String, Object> left = new LinkedHashMap<>();
        left.put("user", me.json());
        left.put("users", usersJson(me.room));
        left.put("userCount", membersOf(me.room).size());
        toOthers(me.room, me.clientId, "user_leave", new JSONObject(left).toString());
    }

    /**
     * What the MCU's audio mixer reports when it hears the members of a room: "voiceActivityDetectionEvent"
     * with {info: "clientId:level;..."} to everyone in the room (no media is relayed here, so a test gives the
     * levels it wants heard, keyed by user name).
     */
    public void voiceActivity(String room, Map<String, Integer> levelsByUser) {
        StringBuilder info = new StringBuilder();
        for (Member m : membersOf(room)) {
            Integer level = levelsByUser.get(m.user);
            if (level != null) {
                info.append(info.length() == 0 ? "" : ";").append(m.clientId).append(':').append(level);
            }
        }
        log.add("vad " + room + " " + info);
        for (Member m : membersOf(room)) {
            m.socket.sendEvent("voiceActivityDetectionEvent", java.util.Collections.singletonMap("info", info.toString()));
        }
    }

    /** A join token for a room and user, as the token service would make it: Base64 JSON naming this server. */
    public String tokenFor(String room, String user) {
        try {
            JSONObject t = new JSONObject().put("host", "localhost:" + port).put("secure", false).put("room", room).put("user", user);
            return java.util.Base64.getEncoder().encodeToString(t.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }
}
