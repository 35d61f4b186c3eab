// Stand-in for the app API endpoints of the chat screen: /v1/chat/send (text and custom content as query
// parameters, a voice note as a multipart file), /v1/chat/search (a room's history, before a message id),
// /v1/chatSession/msgCall (a received message acknowledged), /v1/chat/firstChat (the chat tab opened for the
// first time), /v1/chat/handleGameInvite (an answer to a game invite), /v1/chat/leaveGameRoom and
// /v1/chat/continueGame (a player leaves the game room of a chat, or answers whether the game goes on); the stamina a
// game invite is checked against is MissionRoutes' /v1/mission/getStaminaPoints.
// install(server) adds them to an AppApiServer. Each sent message is kept with its sender (the request's colaId),
// its time and the file it carried, and gets the next message id; the history is made of them. Each is pushed over the
// IM connector (onPush, which whole() joins to ImServer) to every member of its room but its sender (a group's members,
// else the people with a session of the room; their IM user is the passport id of their login). Another player's game
// invite (invite) is a message of its room too: kept in the history and pushed to the IM user it names. Each history
// asked, invite answer, game-room call and acknowledgement is kept as the server received it. Each message of a room
// becomes the last one of the room's sessions that FriendRoutes keeps (/v1/chatSession/initChatSession), unread for all
// but its sender (a one-to-one room's two people, FriendRoutes' pairs, get one if they have none); an acknowledgement
// takes the messages it read off the caller's count.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public final class ChatRoutes {

    private static final AtomicLong clock = new AtomicLong();
    private static final Gson GSON = new Gson();

    /** Hands a room's message on to a player over the IM connector: the message, the player's IM user, the push's body. */
    public interface Push {
        void push(Sent message, String to, String body);
    }

    /** One message the chat server took. */
    public static final class Sent {
        public final String chatRoomId;
        public final String itype;
        public final String content;
        /** Name and bytes of the uploaded file, or null without one. */
        public final String fileName;
        public final byte[] file;
        public final long msgId;
        public final String from;
        /** The content as the room's messages carry it (msgContent): the words as {"text": content}, or the posted JSON. */
        public final Object msgContent;
        /** When the server took it (one millisecond after the one before at the least, so the order stays), less ago. */
        public final long time;

        Sent(String chatRoomId, String itype, String content, Object msgContent, String fileName, byte[] file, long msgId,
             String from, long ago) {
            this.chatRoomId = chatRoomId;
            this.itype = itype;
            this.content = content;
            this.msgContent = msgContent;
            this.time = clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())) - ago;
            this.fileName = fileName;
            this.file = file;
            this.msgId = msgId;
            this.from = from;
        }
    }

    public final List<Sent> sent = new CopyOnWriteArrayList<>();
    /** Invite answers: the request's parameters (gameId, gameRoomId, handleResult, chatRoomId, msgId). */
    public final List<Map<String, String>> inviteAnswers = new CopyOnWriteArrayList<>();
    /** Acknowledged messages: the request's parameters (chatRoomId, msgId, storeId, readMsgCount, msgCallType). */
    public final List<Map<String, String>> acks = new CopyOnWriteArrayList<>();
    /** The rooms whose history was asked, in order. */
    public final List<String> searched = new CopyOnWriteArrayList<>();
    /** The colaIds whose chat tab was opened for the first time, in order. */
    public final List<String> firstChats = new CopyOnWriteArrayList<>();
    /** Game rooms left (chatRoomId, gameRoomId) and continue answers (chatRoomId, gameRoomId, result), as received. */
    public final List<Map<String, String>> leftGameRooms = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> continues = new CopyOnWriteArrayList<>();
    private final AtomicLong nextMsgId = new AtomicLong(1000);
    private Push push = (message, to, body) -> { };
    /** The people whose sessions the rooms' messages change (none without it). */
    private final FriendRoutes friends;

    public ChatRoutes() {
        this(null);
    }

    public ChatRoutes(FriendRoutes friends) {
        this.friends = friends;
    }

    public void onPush(Push push) {
        this.push = push;
    }

    public ChatRoutes install(AppApiServer server) {
        server.route("/v1/chat/send", this::send);
        server.route("/v1/chat/search", this::search);
        server.route("/v1/chatSession/msgCall", this::msgCall);
        server.route("/v1/chat/firstChat", this::firstChat);
        server.route("/v1/chat/handleGameInvite", this::handleGameInvite);
        server.route("/v1/chat/leaveGameRoom", r -> gameRoom(r, leftGameRooms, "chatRoomId", "gameRoomId"));
        server.route("/v1/chat/continueGame", r -> gameRoom(r, continues, "chatRoomId", "gameRoomId", "result"));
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
        Sent s = say(room, r.param("colaId"), itype, r.param("content"), fileName, file);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgId", s.msgId);
        data.put("chatRoomId", Long.parseLong(room));
        return AppApiServer.ok(data);
    }

    /** A message the server takes for a room, as /v1/chat/send does (also one sent from another phone). */
    public Sent say(String room, String from, String itype, String content, String fileName, byte[] file) {
        Sent s = new Sent(room, itype, content, Collections.singletonMap("text", content), fileName, file, nextMsgId.incrementAndGet(), from, 0);
        sent.add(s);
        toSessions(s);
        toMembers(s);
        return s;
    }

    /** The message is pushed to each member of its room but its sender, as its room's push (with the sender's nickname). */
    private void toMembers(Sent s) {
        if (friends == null) return;
        FriendRoutes.Group group = friends.groups.get(s.chatRoomId);
        FriendRoutes.Person sender = friends.byColaId(s.from);
        Map<String, Object> body = entry(s);
        body.put("chatRoomType", group == null ? 0 : 1);
        body.put("nickName", sender == null ? "" : sender.nickName);
        for (FriendRoutes.Person p : friends.people.values()) {
            boolean member = group != null ? group.members.contains(p.colaId)
                    : p.sessions.stream().anyMatch(session -> String.valueOf(session.get("chatRoomId")).equals(s.chatRoomId));
            if (member && !p.colaId.equals(s.from)) push.push(s, p.passportId, GSON.toJson(body));
        }
    }

    /**
     * A game invite (content: its JSON, businessType 0) that the player from (nickName) posted in a room ago ms before,
     * from another phone: kept in the room's history and pushed to the player whose IM user is to.
     */
    public Sent invite(String room, String from, String nickName, String to, String content, long ago) {
        Sent s = new Sent(room, "custom", content, GSON.fromJson(content, JsonObject.class), null, null, nextMsgId.incrementAndGet(), from, ago);
        sent.add(s);
        toSessions(s);
        Map<String, Object> body = entry(s);
        body.put("chatRoomType", 0);
        body.put("nickName", nickName);
        push.push(s, to, GSON.toJson(body));
        return s;
    }

    /**
     * The message is the last one of each session of its room (as the session list sums it up), unread for all but its
     * sender; each of a one-to-one room's two people without a session of it gets one first.
     */
    private void toSessions(Sent s) {
        if (friends == null) return;
        List<String> pair = friends.pairs.get(s.chatRoomId);
        for (int i = 0; pair != null && i < 2; i++) {
            FriendRoutes.Person p = friends.byColaId(pair.get(i));
            if (p.sessions.stream().noneMatch(session -> String.valueOf(session.get("chatRoomId")).equals(s.chatRoomId))) {
                friends.addSession(p, friends.byColaId(pair.get(1 - i)), Long.parseLong(s.chatRoomId), s.content, 0, s.time);
            }
        }
        for (FriendRoutes.Person p : friends.people.values()) {
            for (Map<String, Object> session : p.sessions) {
                if (!String.valueOf(session.get("chatRoomId")).equals(s.chatRoomId)) continue;
                boolean mine = p.colaId.equals(s.from);
                Object other = String.valueOf(session.get("from")).equals(p.colaId) ? session.get("to") : session.get("from");
                session.put("msgId", s.msgId);
                session.put("storeId", s.msgId);
                session.put("from", s.from == null ? 0 : Long.parseLong(s.from));
                session.put("to", mine ? other : Long.parseLong(p.colaId));
                session.put("itype", s.itype);
                session.put("msgContent", Collections.singletonMap("content", s.content));
                session.put("msgAddTime", s.time);
                if (!mine) session.put("msgCount", (Integer) session.get("msgCount") + 1);
            }
        }
    }

    /** One message of a room as the history lists it and the IM connector pushes it. */
    private static Map<String, Object> entry(Sent s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("chatRoomId", Long.parseLong(s.chatRoomId));
        m.put("msgId", s.msgId);
        m.put("storeId", s.msgId);
        m.put("from", s.from == null ? 0 : Long.parseLong(s.from));
        m.put("itype", s.itype);
        m.put("msgContent", s.msgContent);
        m.put("msgAddTime", s.time);
        return m;
    }

    /** The room's messages before msgId (all when it is 0), newest first, a page of pageSize. */
    private AppApiServer.Reply search(AppApiServer.Request r) {
        String room = r.param("chatRoomId");
        int page;
        int size;
        long before;
        try {
            page = Integer.parseInt(r.param("page"));
            size = Integer.parseInt(r.param("pageSize"));
            before = Long.parseLong(r.param("msgId"));
        } catch (RuntimeException e) {
            return AppApiServer.error("E00001", "bad paging parameters");
        }
        List<Map<String, Object>> older = new ArrayList<>();
        for (Sent s : sent) {
            if (!s.chatRoomId.equals(room) || (before > 0 && s.msgId >= before)) continue;
            older.add(0, entry(s));
        }
        searched.add(room);
        int from = Math.max(0, (page - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", older.subList(Math.min(from, older.size()), Math.min(from + size, older.size())));
        data.put("hasNext", from + size < older.size());
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply msgCall(AppApiServer.Request r) {
        Map<String, String> ack = new LinkedHashMap<>();
        for (String name : new String[]{"chatRoomId", "msgId", "storeId", "readMsgCount", "msgCallType"}) {
            ack.put(name, r.param(name));
        }
        acks.add(ack);
        FriendRoutes.Person me = friends == null ? null : friends.byColaId(r.param("colaId"));
        for (Map<String, Object> session : me == null ? Collections.<Map<String, Object>>emptyList() : me.sessions) {
            if (String.valueOf(session.get("chatRoomId")).equals(ack.get("chatRoomId"))) {
                session.put("msgCount", Math.max(0, (Integer) session.get("msgCount") - Integer.parseInt(ack.get("readMsgCount"))));
            }
        }
        return AppApiServer.ok(ack);
    }

    /** Answers whether this is the caller's first time. */
    private AppApiServer.Reply firstChat(AppApiServer.Request r) {
        String me = r.param("colaId");
        boolean first = !firstChats.contains(me);
        if (first) firstChats.add(me);
        return AppApiServer.ok(first);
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
}
