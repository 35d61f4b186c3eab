// Stand-in for the app API endpoints a game invite to a friend goes through (the team hall's friend list):
// /v1/chatRoom/getChatRoomId (the one-to-one chat room of the caller and a friend, made on first ask and kept, its two
// people recorded in the friends part's pairs)
// and /v1/chat/sendGameInvite (the invite posted in that room, kept as the server received it).
// install(server) adds them to an AppApiServer; the caller is the user of the request's colaId (as MatchRoutes).
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class GameInviteRoutes {

    /** Chat rooms of two people, keyed "lowerColaId/higherColaId". */
    public final Map<String, Long> chatRooms = new ConcurrentHashMap<>();
    /** Every invite: from (the caller's colaId), chatRoomId, gameId, gameVersion, teamRoomId, msgId. */
    public final List<Map<String, String>> invites = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(8000);
    private final FriendRoutes friends;

    public GameInviteRoutes(FriendRoutes friends) {
        this.friends = friends;
    }

    public GameInviteRoutes install(AppApiServer server) {
        server.route("/v1/chatRoom/getChatRoomId", r -> chatRoomId(server, r));
        server.route("/v1/chat/sendGameInvite", r -> sendInvite(server, r));
        return this;
    }

    private static String caller(AppApiServer server, AppApiServer.Request r) {
        String colaId = r.param("colaId");
        return colaId == null || colaId.isEmpty() ? null : colaId;
    }

    private AppApiServer.Reply chatRoomId(AppApiServer server, AppApiServer.Request r) {
        String me = caller(server, r);
        String other = r.param("toColaId");
        if (me == null) return AppApiServer.error("E02002", "未登录");
        if (other == null || other.isEmpty()) return AppApiServer.error("E00001", "toColaId is required");
        String key = me.compareTo(other) < 0 ? me + "/" + other : other + "/" + me;
        long id = chatRooms.computeIfAbsent(key, k -> ids.incrementAndGet());
        friends.pairs.put(String.valueOf(id), List.of(me, other));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chatRoomId", id);
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply sendInvite(AppApiServer server, AppApiServer.Request r) {
        String me = caller(server, r);
        if (me == null) return AppApiServer.error("E02002", "未登录");
        String room = r.param("chatRoomId");
        if (room == null || !chatRooms.containsValue(parse(room))) return AppApiServer.error("E00001", "no chat room " + room);
        long msgId = ids.incrementAndGet();
        Map<String, String> invite = new LinkedHashMap<>();
        invite.put("from", me);
        invite.put("chatRoomId", room);
        for (String name : new String[]{"gameId", "gameVersion", "teamRoomId"}) {
            invite.put(name, r.param(name));
        }
        invite.put("msgId", String.valueOf(msgId));
        invites.add(invite);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("timeout", 30);
        data.put("msgId", msgId);
        data.put("storeId", msgId);
        data.put("chatRoomId", parse(room));
        data.put("gameRoomId", ids.incrementAndGet());
        data.put("addTime", System.currentTimeMillis());
        return AppApiServer.ok(data);
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
