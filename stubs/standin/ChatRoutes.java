// Stand-in for the app API endpoints of the chat screen: /v1/chat/send (text and custom content as query
// parameters, a voice note as a multipart file), /v1/chat/handleGameInvite (an answer to a game invite),
// /v1/chat/leaveGameRoom and /v1/chat/continueGame (a player leaves the game room of a chat, or answers whether the
// game goes on) and /v1/mission/getStaminaPoints (the stamina a game invite is checked against).
// install(server) adds them to an AppApiServer. Each sent message is kept with the file it carried and gets
// the next message id of its room; each invite answer is kept as the server received it.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatRoutes {

    /** One message the chat server took. */
    public static final class Sent {
        public final String chatRoomId;
        public final String itype;
        public final String content;
        /** Name and bytes of the uploaded file, or null without one. */
        public final String fileName;
        public final byte[] file;
        public final long msgId;

        Sent(String chatRoomId, String itype, String content, String fileName, byte[] file, long msgId) {
            this.chatRoomId = chatRoomId;
            this.itype = itype;
            this.content = content;
            this.fileName = fileName;
            this.file = file;
            this.msgId = msgId;
        }
    }

    public final List<Sent> sent = new CopyOnWriteArrayList<>();
    /** Invite answers: the request's parameters (gameId, gameRoomId, handleResult, chatRoomId, msgId). */
    public final List<Map<String, String>> inviteAnswers = new CopyOnWriteArrayList<>();
    /** Game rooms left (chatRoomId, gameRoomId) and continue answers (chatRoomId, gameRoomId, result), as received. */
    public final List<Map<String, String>> leftGameRooms = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> continues = new CopyOnWriteArrayList<>();
    /** Stamina points by authCookie ("guest" for requests without one). */
    public final Map<String, Integer> stamina = new ConcurrentHashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(1000);

    public ChatRoutes install(AppApiServer server) {
        server.route("/v1/chat/send", this::send);
        server.route("/v1/chat/handleGameInvite", this::handleGameInvite);
        server.route("/v1/chat/leaveGameRoom", r -> gameRoom(r, leftGameRooms, "chatRoomId", "gameRoomId"));
        server.route("/v1/chat/continueGame", r -> gameRoom(r, continues, "chatRoomId", "gameRoomId", "result"));
        server.route("/v1/mission/getStaminaPoints", this::staminaPoints);
        return this;
    }

    private AppApiServer.Reply send(AppApiServer.Request r) {
        String room = r.param("chatRoomId");
        String itype = r.param("itype");
        if (room == null || room.isEmpty() || itype == null) return AppApiServer.error("E00001", "chatRoomId and itype are required");
        String fileName = null;
        byte[] file = null;
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            fileName = r.fileNames.get(e.getKey());
            file = e.getValue();
        }
        Sent s = new Sent(room, itype, r.param("content"), fileName, file, nextMsgId.incrementAndGet());
        sent.add(s);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgId", s.msgId);
        data.put("chatRoomId", Long.parseLong(room));
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply handleGameInvite(AppApiServer.Request r) {
        Map<String, String> answer = new LinkedHashMap<>();
        for (String name : new String[]{"gameId", "gameRoomId", "handleResult", "chatRoomId", "msgId"}) {
            answer.put(name, r.param(name));
        }
        inviteAnswers.add(answer);
        return AppApiServer.ok(answer);
    }

    private static AppApiServer.Reply gameRoom(AppApiServer.Request r, List<Map<String, String>> kept, String... names) {
        Map<String, String> call = new LinkedHashMap<>();
        for (String name : names) {
            String value = r.param(name);
            if (value == null || value.isEmpty()) return AppApiServer.error("E00001", name + " is required");
            call.put(name, value);
        }
        kept.add(call);
        return AppApiServer.ok(call);
    }

    private AppApiServer.Reply staminaPoints(AppApiServer.Request r) {
        String cookie = r.param("authCookie");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("staminaPoints", stamina.getOrDefault(cookie == null || cookie.isEmpty() ? "guest" : cookie, 0));
        data.put("maxSp", 100);
        data.put("allComplete", false);
        return AppApiServer.ok(data);
    }
}
