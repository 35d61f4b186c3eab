// Stand-in for the app API team room endpoints the mode picker (GameModeActivity) calls:
// /v1/miniGame/createTeamRoom and /v1/miniGame/joinTeamRoom. Rooms are kept in memory; each member takes the next
// seat, the creator is the master. Joining a room that does not exist (or is of another game) answers E01013.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class GameModeRoutes {

    /** One team room: its game, the mode it was opened in, and its members in seat order. */
    public static final class Room {
        public final long teamRoomId;
        public final long gameId;
        public final int mode;
        public final List<Map<String, Object>> members = new CopyOnWriteArrayList<>();

        Room(long teamRoomId, long gameId, int mode) {
            this.teamRoomId = teamRoomId;
            this.gameId = gameId;
            this.mode = mode;
        }
    }

    public final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    public GameModeRoutes install(AppApiServer server) {
        server.route("/v1/miniGame/createTeamRoom", r -> createRoom(server, r));
        server.route("/v1/miniGame/joinTeamRoom", r -> joinRoom(server, r));
        return this;
    }

    private AppApiServer.Reply createRoom(AppApiServer server, AppApiServer.Request r) {
        Long gameId = number(r.param("gameId"));
        Long mode = number(r.param("mode"));
        if (gameId == null || mode == null) {
            return AppApiServer.error("E00001", "gameId and mode are required");
        }
        Room room = new Room(ids.incrementAndGet(), gameId, mode.intValue());
        rooms.put(room.teamRoomId, room);
        return AppApiServer.ok(enter(server, room, r));
    }

    private AppApiServer.Reply joinRoom(AppApiServer server, AppApiServer.Request r) {
        Long gameId = number(r.param("gameId"));
        Long roomId = number(r.param("teamRoomId"));
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room == null || gameId == null || room.gameId != gameId) {
            return AppApiServer.error("E01013", "房间已解散");
        }
        return AppApiServer.ok(enter(server, room, r));
    }

    /** Seats the caller (the user of its authCookie, when known) in the room and answers the room. */
    private Map<String, Object> enter(AppApiServer server, Room room, AppApiServer.Request r) {
        String authCookie = r.param("authCookie");
        JsonObject user = authCookie == null ? null : server.users.get(authCookie);
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("colaId", user != null && user.has("colaId") ? user.get("colaId").getAsLong() : 0L);
        member.put("initTime", System.currentTimeMillis());
        member.put("isMaster", room.members.isEmpty());
        member.put("mode", room.mode);
        member.put("nickName", user != null && user.has("nickname") ? user.get("nickname").getAsString() : "");
        member.put("roleId", 0);
        member.put("seat", room.members.size());
        member.put("sex", 0);
        member.put("status", 0);
        member.put("userIcon", "");
        member.put("timeStamp", System.currentTimeMillis());
        room.members.add(member);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("teamRoomId", room.teamRoomId);
        data.put("teamMemberInfoList", new ArrayList<>(room.members));
        return data;
    }

    private static Long number(String s) {
        try {
            return s == null ? null : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
