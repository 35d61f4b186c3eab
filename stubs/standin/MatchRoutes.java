// Stand-in for the app API endpoints of matching and game rooms (/v1/game/matchGamePlayer,
// /v1/game/cancelGamePlayer, /v1/game/getRoomInfo, /v1/medal/getGameFullRankNote) and of the server clock
// (/v1/app/getServerTime), and the results of a room's game (/v1/game/gameOver, as the game server stored them
// with gameEnded). install(server) adds them to an AppApiServer. Players are known by the colaId each
// request carries; players waiting for the same game are put into one room once enough of them wait
// (setPlayersPerRoom, 2 unless told), or the game server makes one for a team its master started (teamRoom); the
// room's listeners hear of it (the host hands the game socket's start notice to its players from there); a room's
// game ended is told too (the host tells its players their results, and marks played the adventures they were
// matched for).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class MatchRoutes {

    /** A room the server made from matched players. */
    public static final class Room {
        public final long roomId;
        public final int gameId;
        public final List<String> colaIds;
        /** The adventure each player was matched for (adventureId by colaId). */
        public final Map<String, String> adventureIds = new ConcurrentHashMap<>();

        Room(long roomId, int gameId, List<String> colaIds) {
            this.roomId = roomId;
            this.gameId = gameId;
            this.colaIds = colaIds;
        }
    }

    private final AppApiServer users;
    private final AtomicLong roomIds = new AtomicLong(9000);
    private final Map<Integer, List<String>> waiting = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> playersPerRoom = new ConcurrentHashMap<>();
    private final Map<String, String> rankNotes = new ConcurrentHashMap<>();
    public final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    /** Each ended room's results, one entry a player (colaId, winnerOrLoser, rank, levelInfo, goldCoinInfo...). */
    public final Map<Long, List<Map<String, Object>>> results = new ConcurrentHashMap<>();
    /** Every match request: colaId, gameId, gameStartLocation (and adventureId when sent). */
    public final List<Map<String, String>> matchRequests = new CopyOnWriteArrayList<>();
    /** Every cancel request: colaId and gameId. */
    public final List<Map<String, String>> cancels = new CopyOnWriteArrayList<>();
    private final List<Consumer<Room>> roomListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Room>> endListeners = new CopyOnWriteArrayList<>();
    /** The adventure each waiting player asked to be matched for, by colaId. */
    private final Map<String, String> waitingAdventures = new ConcurrentHashMap<>();
    /** How far the server's clock runs ahead of this machine's, in milliseconds. */
    public volatile long clockAheadMillis = 0;

    /** users: the server whose logins know the players (their nickName, passportId and city). */
    public MatchRoutes(AppApiServer users) {
        this.users = users;
    }

    public MatchRoutes install(AppApiServer server) {
        server.route("/v1/game/matchGamePlayer", this::match);
        server.route("/v1/game/cancelGamePlayer", this::cancel);
        server.route("/v1/game/getRoomInfo", this::roomInfo);
        server.route("/v1/medal/getGameFullRankNote", this::rankNote);
        server.route("/v1/app/getServerTime", this::serverTime);
        server.route("/v1/game/gameOver", this::gameOver);
        return this;
    }

    public void setPlayersPerRoom(int gameId, int players) {
        playersPerRoom.put(gameId, players);
    }

    public void setRankNote(String colaId, int gameId, String note) {
        rankNotes.put(colaId + "/" + gameId, note);
    }

    public void onRoomMade(Consumer<Room> listener) {
        roomListeners.add(listener);
    }

    /** Told of each room whose game ended (gameEnded). */
    public void onGameEnded(Consumer<Room> listener) {
        endListeners.add(listener);
    }

    /** A player of another phone asks to be matched for a game, as its app would. */
    public void matchFromElsewhere(String colaId, int gameId) {
        enqueue(colaId, gameId);
    }

    public List<String> waitingFor(int gameId) {
        List<String> q = waiting.get(gameId);
        return q == null ? new ArrayList<>() : new ArrayList<>(q);
    }

    private AppApiServer.Reply match(AppApiServer.Request r) {
        String colaId = r.param("colaId");
        int gameId = parse(r.param("gameId"));
        if (colaId == null || colaId.isEmpty()) {
            return AppApiServer.error("E02010", "not logged in");
        }
        if (gameId < 0) {
            return AppApiServer.error("E00001", "no gameId");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("colaId", colaId);
        entry.put("gameId", String.valueOf(gameId));
        entry.put("gameStartLocation", r.param("gameStartLocation"));
        waitingAdventures.remove(colaId);
        if (r.param("adventureId") != null) {
            entry.put("adventureId", r.param("adventureId"));
            waitingAdventures.put(colaId, r.param("adventureId"));
        }
        matchRequests.add(entry);
        enqueue(colaId, gameId);
        return AppApiServer.ok(true);
    }

    private void enqueue(String colaId, int gameId) {
        Room made = null;
        synchronized (waiting) {
            List<String> q = waiting.computeIfAbsent(gameId, k -> new ArrayList<>());
            if (!q.contains(colaId)) {
                q.add(colaId);
            }
            int needed = playersPerRoom.getOrDefault(gameId, 2);
            if (q.size() >= needed) {
                List<String> players = new ArrayList<>(q.subList(0, needed));
                q.removeAll(players);
                made = new Room(roomIds.incrementAndGet(), gameId, players);
                for (String p : players) {
                    String adventureId = waitingAdventures.remove(p);
                    if (adventureId != null) made.adventureIds.put(p, adventureId);
                }
                rooms.put(made.roomId, made);
            }
        }
        if (made != null) {
            for (Consumer<Room> l : roomListeners) {
                l.accept(made);
            }
        }
    }

    /** The room the game server makes for a started team: its members, in seat order, play the team's game. */
    public Room teamRoom(int gameId, List<String> colaIds) {
        Room made = new Room(roomIds.incrementAndGet(), gameId, new ArrayList<>(colaIds));
        rooms.put(made.roomId, made);
        for (Consumer<Room> l : roomListeners) {
            l.accept(made);
        }
        return made;
    }

    private AppApiServer.Reply cancel(AppApiServer.Request r) {
        String colaId = r.param("colaId");
        int gameId = parse(r.param("gameId"));
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("colaId", colaId);
        entry.put("gameId", String.valueOf(gameId));
        cancels.add(entry);
        synchronized (waiting) {
            List<String> q = waiting.get(gameId);
            if (q != null) {
                q.remove(colaId);
            }
            waitingAdventures.remove(colaId);
        }
        return AppApiServer.ok(true);
    }

    private AppApiServer.Reply roomInfo(AppApiServer.Request r) {
        Room room = rooms.get((long) parse(r.param("roomId")));
        if (room == null) {
            return AppApiServer.error("E00001", "no room " + r.param("roomId"));
        }
        String asking = r.param("colaId");
        List<Map<String, Object>> list = new ArrayList<>();
        int selfSeat = -1;
        for (int i = 0; i < room.colaIds.size(); i++) {
            String colaId = room.colaIds.get(i);
            if (colaId.equals(asking)) {
                selfSeat = i;
            }
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("colaId", colaId);
            String passportId = "p" + colaId;
            String nickName = "user" + colaId;
            String city = "";
            for (com.google.gson.JsonObject known : users.users.values()) {
                if (colaId.equals(known.get("colaId").getAsString())) {
                    passportId = known.get("passportId").getAsString();
                    nickName = known.get("nickName").getAsString();
                    city = known.has("city") ? known.get("city").getAsString() : "";
                }
            }
            u.put("passportId", passportId);
            u.put("nickName", nickName);
            u.put("city", city);
            u.put("fullRankMedalNote", rankNotes.getOrDefault(colaId + "/" + room.gameId, ""));
            list.add(u);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // The room's chat is the chat room of the same id (the app keeps chat room ids as numbers).
        data.put("chatRoomId", String.valueOf(room.roomId));
        data.put("msgId", String.valueOf(room.roomId));
        data.put("storeId", "");
        data.put("selfSeat", selfSeat);
        data.put("globalRank", 0);
        data.put("userInfoList", list);
        return AppApiServer.ok(data);
    }

    /** The game server's report at the end of a room's game: its players' results. */
    public void gameEnded(long roomId, List<Map<String, Object>> playerResults) {
        results.put(roomId, new ArrayList<>(playerResults));
        Room room = rooms.get(roomId);
        if (room != null) {
            for (Consumer<Room> l : endListeners) {
                l.accept(room);
            }
        }
    }

    private AppApiServer.Reply gameOver(AppApiServer.Request r) {
        long roomId;
        try {
            roomId = Long.parseLong(String.valueOf(r.param("roomId")).trim());
        } catch (NumberFormatException e) {
            return AppApiServer.error("E00001", "no roomId");
        }
        Room room = rooms.get(roomId);
        List<Map<String, Object>> list = results.get(roomId);
        if (room == null || list == null || room.gameId != parse(r.param("gameId"))) {
            return AppApiServer.error("E00001", "no result for room " + roomId);
        }
        return AppApiServer.ok(list);
    }

    private AppApiServer.Reply rankNote(AppApiServer.Request r) {
        return AppApiServer.ok(rankNotes.getOrDefault(r.param("colaId") + "/" + parse(r.param("gameId")), ""));
    }

    private AppApiServer.Reply serverTime(AppApiServer.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("serverTime", System.currentTimeMillis() + clockAheadMillis);
        return AppApiServer.ok(data);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
