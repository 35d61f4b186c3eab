// Stand-in for the app API endpoints of the super competitions (/v1/activity/getChallengeInfo,
// drawChallengeTreasure, getLovedPetMatchInfo, chooseLovedPetCamp, getStreakMatchInfo, getChampionshipInfo) and of the competition rooms
// (/v1/comp/room/pageInfo, boardInfo, getQuickChatMsg, getGameResult (a competition's final ranking), and the flower gift /v1/chat/sendGift paid in gold, priced by
// /v1/app/getGiftConfig, told to the room's seats as CompSendGiftNotify: onGift, the host hands it to the game socket), plus
// what a room player's profile card reads and sends (/v1/user/getUserInfo, without queryColaId the caller's own
// profile, /v1/medal/getUserMedalList, /v1/friend/isFriend, /v1/friend/addUserFriend), and the assistant's message
// history (/v1/chat/getSystemHistory).
// install(server) adds them to an AppApiServer. Each player's state (challenge progress, treasure boxes, chosen
// camp, power, flowers received) is kept in memory by authCookie (requests without one share the "guest"
// state), their gold is the one the server's gold lottery keeps; every answer is built from that state and from the request.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class CompetitionRoutes {

    /** One treasure box on the challenge progress bar: 0 not reached, 1 ready to open, 2 opened. */
    public static final class Treasure {
        public final int id;
        public final int position;
        public final int goldNum;

        Treasure(int id, int position, int goldNum) {
            this.id = id;
            this.position = position;
            this.goldNum = goldNum;
        }
    }

    /** One player's competition state. */
    public static final class Player {
        /** Games of the challenge (or wins in a row, in the streak competition) so far; a box opens once progress reaches its position. */
        public int progress = 0;
        public int total = 8;
        /** The player's gold: the gold lottery's player of the same authCookie. */
        public final LotteryRoutes.Player wallet;
        public final Map<Integer, Boolean> opened = new ConcurrentHashMap<>();
        /** 0 until a camp is chosen. */
        public int campId = 0;
        public String colaId = "";
        public String nickName = "";
        /** Power (forceValue) the power rank is ordered by. */
        public int forceValue = 0;
        public int flowersReceived = 0;
        public String city = "";
        public int age = 18;
        /** Medals shown on the profile card: name and status (1 = won). */
        public final Map<String, Integer> medals = new LinkedHashMap<>();
        /** colaIds this player has asked to befriend. */
        public final List<String> friendRequests = new ArrayList<>();

        Player(LotteryRoutes.Player wallet) {
            this.wallet = wallet;
        }
    }

    /** Gold a gift costs, by giftId (1 is the flower of the waiting room). */
    public final Map<Integer, Integer> giftPrices = new ConcurrentHashMap<>();
    /** Quick chat phrases the waiting room offers. */
    public final List<String> quickPhrases = new ArrayList<>();
    /** Rules the gold-hunting tab shows. */
    public final List<String> rules = new ArrayList<>();

    public final List<Treasure> treasures = new ArrayList<>();
    public final Map<String, Player> players = new ConcurrentHashMap<>();
    /** System (assistant) messages by chat room, oldest first, as IMMessage fields; add with systemMessage(...). */
    public final Map<Long, List<Map<String, Object>>> systemMessages = new ConcurrentHashMap<>();
    /** The camps players may join, by id. */
    public final Map<Integer, String> camps = new LinkedHashMap<>();
    /** Final rankings by "cptRoomId/sceneId": colaIds, first place first; kept by competitionEnded(...). */
    public final Map<String, List<String>> competitionResults = new ConcurrentHashMap<>();
    /** Gold entering a competition room from its home costs. */
    public int entryGold = 10;
    /** Gold the next competition room costs. */
    public int nextGoldCount = 20;
    /** The game the love-pet competition is played in (gameId, gameName, gameIcon). */
    public final Map<String, Object> lovePetGame = new LinkedHashMap<>();
    /** The game the streak competition and the championship are played in, and when they end. */
    public final Map<String, Object> challengeGame = new LinkedHashMap<>();
    public String challengeEndTime = "周日 24:00";
    private final LotteryRoutes lottery;
    private final List<BiConsumer<Long, String>> giftListeners = new CopyOnWriteArrayList<>();

    public CompetitionRoutes() {
        this(new LotteryRoutes());
    }

    /** lottery: the server's gold lottery, whose players' gold is the competitions' gold. */
    public CompetitionRoutes(LotteryRoutes lottery) {
        this.lottery = lottery;
        treasures.add(new Treasure(101, 2, 20));
        treasures.add(new Treasure(102, 4, 50));
        treasures.add(new Treasure(103, 8, 100));
        camps.put(1, "panda");
        camps.put(2, "rabbit");
        lovePetGame.put("gameId", 1);
        lovePetGame.put("gameName", "萌宠对战");
        challengeGame.put("gameId", 1);
        challengeGame.put("gameName", "连胜对决");
        giftPrices.put(1, 10);
        quickPhrases.add("快点开始吧");
        quickPhrases.add("我准备好了");
        rules.add("每局入场消耗金币");
        rules.add("胜者赢取奖池");
    }

    public CompetitionRoutes install(AppApiServer server) {
        server.route("/v1/activity/getChallengeInfo", r -> AppApiServer.ok(challengeInfo(player(r))));
        server.route("/v1/activity/drawChallengeTreasure", this::drawTreasure);
        server.route("/v1/activity/getLovedPetMatchInfo", r -> AppApiServer.ok(lovedPetInfo(player(r))));
        server.route("/v1/activity/chooseLovedPetCamp", this::chooseCamp);
        server.route("/v1/activity/getStreakMatchInfo", r -> AppApiServer.ok(streakInfo(player(r))));
        server.route("/v1/activity/getChampionshipInfo", r -> AppApiServer.ok(championshipInfo(player(r))));
        server.route("/v1/comp/room/pageInfo", r -> AppApiServer.ok(pageInfo(player(r))));
        server.route("/v1/comp/room/boardInfo", r -> AppApiServer.ok(boardInfo(player(r))));
        server.route("/v1/comp/room/getQuickChatMsg", r -> AppApiServer.ok(quickPhrases));
        server.route("/v1/comp/room/getGameResult", this::gameResult);
        server.route("/v1/chat/sendGift", this::sendGift);
        server.route("/v1/app/getGiftConfig", r -> AppApiServer.ok(giftConfig()));
        server.route("/v1/user/getUserInfo", r -> getUserInfo(server, r));
        server.route("/v1/medal/getUserMedalList", this::getMedals);
        server.route("/v1/friend/isFriend", this::isFriend);
        server.route("/v1/friend/addUserFriend", this::addFriend);
        server.route("/v1/chat/getSystemHistory", this::systemHistory);
        return this;
    }

    public Player player(String authCookie) {
        return players.computeIfAbsent(authCookie == null || authCookie.isEmpty() ? "guest" : authCookie, k -> new Player(lottery.player(k)));
    }

    /** Told of each flower sent from a competition seat: the room (cptRoomId) and the notice (CompSendGiftNotify's content). */
    public void onGift(BiConsumer<Long, String> listener) {
        giftListeners.add(listener);
    }

    private Player player(AppApiServer.Request r) {
        return player(r.param("authCookie"));
    }

    private int status(Player p, Treasure t) {
        if (Boolean.TRUE.equals(p.opened.get(t.id))) return 2;
        return p.progress >= t.position ? 1 : 0;
    }

    private Map<String, Object> challengeInfo(Player p) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", "全能挑战赛");
        info.put("desc", "完成挑战开宝箱");
        Map<String, Object> self = new LinkedHashMap<>();
        self.put("completedProgress", p.progress);
        self.put("totalProgress", p.total);
        info.put("selfProgressInfo", self);
        List<Map<String, Object>> boxes = new ArrayList<>();
        for (Treasure t : treasures) {
            Map<String, Object> box = new LinkedHashMap<>();
            box.put("treasureId", t.id);
            box.put("treasurePosition", t.position);
            box.put("treasureStatus", status(p, t));
            boxes.add(box);
        }
        info.put("progressTreasureInfoList", boxes);
        // The challenge rank: the caller's own row first, then every player by games won.
        List<Player> ranked = new ArrayList<>(players.values());
        ranked.sort((a, b) -> b.progress - a.progress);
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(rankRow(p, ranked.indexOf(p) + 1));
        for (int i = 0; i < ranked.size(); i++) rows.add(rankRow(ranked.get(i), i + 1));
        info.put("rankInfoList", rows);
        return info;
    }

    /** The streak competition: the caller's streak toward the boxes, its game and the rank (own row first), as the challenge keeps them. */
    private Map<String, Object> streakInfo(Player p) {
        Map<String, Object> challenge = challengeInfo(p);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", "连胜挑战赛");
        info.put("desc", "连胜开宝箱");
        info.put("challengeEndTime", challengeEndTime);
        info.put("streakMatchGame", challengeGame);
        info.put("streakProgressInfo", challenge.get("selfProgressInfo"));
        info.put("streakProgressTreasureInfoList", challenge.get("progressTreasureInfoList"));
        info.put("rankInfoList", challenge.get("rankInfoList"));
        return info;
    }

    /** The championship: its game, when it ends and the rank (own row first). */
    private Map<String, Object> championshipInfo(Player p) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("challengeEndTime", challengeEndTime);
        info.put("challengeGame", challengeGame);
        info.put("rankInfo", challengeInfo(p).get("rankInfoList"));
        return info;
    }

    private static Map<String, Object> rankRow(Player p, int rank) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("colaId", p.colaId);
        user.put("nickName", p.nickName);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("rank", String.valueOf(rank));
        row.put("userInfo", user);
        row.put("winNum", p.progress);
        return row;
    }

    private AppApiServer.Reply drawTreasure(AppApiServer.Request r) {
        Player p = player(r);
        String id = r.param("treasureId");
        for (Treasure t : treasures) {
            if (String.valueOf(t.id).equals(id)) {
                switch (status(p, t)) {
                    case 0:
                        return AppApiServer.error("E05001", "treasure not reached");
                    case 2:
                        return AppApiServer.error("E05002", "treasure already opened");
                    default:
                        p.opened.put(t.id, true);
                        p.wallet.goldNum += t.goldNum;
                        Map<String, Object> award = new LinkedHashMap<>();
                        award.put("goldNum", t.goldNum);
                        return AppApiServer.ok(award);
                }
            }
        }
        return AppApiServer.error("E00001", "no such treasure");
    }

    private Map<String, Object> lovedPetInfo(Player p) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", "萌宠争霸");
        if (p.campId != 0) info.put("campId", p.campId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : camps.entrySet()) {
            Map<String, Object> camp = new LinkedHashMap<>();
            camp.put("campId", e.getKey());
            camp.put("name", e.getValue());
            list.add(camp);
        }
        info.put("campInfos", list);
        info.put("challengeGame", lovePetGame);
        return info;
    }

    private AppApiServer.Reply chooseCamp(AppApiServer.Request r) {
        Player p = player(r);
        int campId;
        try {
            campId = Integer.parseInt(r.param("campId"));
        } catch (RuntimeException e) {
            return AppApiServer.error("E00001", "campId is missing");
        }
        if (!camps.containsKey(campId)) return AppApiServer.error("E00001", "no such camp");
        if (p.campId != 0) return AppApiServer.error("E05003", "camp already chosen");
        p.campId = campId;
        return AppApiServer.ok(true);
    }

    private Map<String, Object> userInfo(Player p) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("colaId", p.colaId);
        u.put("forceValue", p.forceValue);
        u.put("goldNum", p.wallet.goldNum);
        u.put("icon", "");
        u.put("nickName", p.nickName);
        u.put("sex", 1);
        return u;
    }

    private Map<String, Object> pageInfo(Player p) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", "猎金场");
        info.put("goldCost", entryGold);
        info.put("rules", rules);
        Map<String, Object> u = userInfo(p);
        u.put("colaId", p.colaId.isEmpty() ? 0 : Integer.parseInt(p.colaId));
        info.put("userInfo", u);
        return info;
    }

    /** The power rank: every player with a colaId, highest forceValue first. */
    private Map<String, Object> boardInfo(Player self) {
        List<Player> ranked = new ArrayList<>();
        for (Player p : players.values()) if (!p.colaId.isEmpty()) ranked.add(p);
        ranked.sort((a, b) -> Integer.compare(b.forceValue, a.forceValue));
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> mine = null;
        for (int i = 0; i < ranked.size(); i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", String.valueOf(i + 1));
            row.put("userInfo", userInfo(ranked.get(i)));
            row.put("desc", "");
            rows.add(row);
            if (ranked.get(i) == self) mine = row;
        }
        if (mine == null) {
            mine = new LinkedHashMap<>();
            mine.put("rank", "-");
            mine.put("userInfo", userInfo(self));
        }
        Map<String, Object> board = new LinkedHashMap<>();
        board.put("name", "战力榜");
        board.put("rankInfoList", rows);
        board.put("myRankInfo", mine);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("1", board);
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("ruleNote", "按战力排名");
        resp.put("compRoomRankInfoMap", map);
        return resp;
    }

    /** A gift paid in gold: refused with E02003 when the sender has too little gold; one from a seat (sceneType 3) is told to its room. */
    private AppApiServer.Reply sendGift(AppApiServer.Request r) {
        Player sender = player(r);
        Integer price;
        try {
            price = giftPrices.get(Integer.parseInt(r.param("giftId")));
        } catch (RuntimeException e) {
            price = null;
        }
        if (price == null) return AppApiServer.error("E00001", "no such gift");
        String to = r.param("toColaId");
        Player receiver = null;
        for (Player p : players.values()) if (p.colaId.equals(to)) receiver = p;
        if (receiver == null) return AppApiServer.error("E00001", "no such user");
        if (sender.wallet.goldNum < price) return AppApiServer.error("E02003", "gold not enough");
        sender.wallet.goldNum -= price;
        receiver.flowersReceived++;
        if ("3".equals(r.param("sceneType"))) {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("msg", Map.of("businessType", 26));
            notice.put("sender", Long.parseLong(r.param("colaId")));
            notice.put("cptRoomId", Long.parseLong(r.param("sceneParam")));
            notice.put("senderNickName", sender.nickName);
            notice.put("toColaId", Long.parseLong(to));
            String content = new com.google.gson.Gson().toJson(notice);
            for (BiConsumer<Long, String> l : giftListeners) l.accept(Long.parseLong(r.param("sceneParam")), content);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goldNum", sender.wallet.goldNum);
        return AppApiServer.ok(data);
    }

    /** The gifts on sale, as the app config lists them (1 is the flower). */
    private List<Map<String, Object>> giftConfig() {
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (Map.Entry<Integer, Integer> g : giftPrices.entrySet()) {
            Map<String, Object> gift = new LinkedHashMap<>();
            gift.put("giftId", g.getKey());
            gift.put("giftName", g.getKey() == 1 ? "鲜花" : "礼物" + g.getKey());
            gift.put("price", g.getValue());
            gift.put("effectNumber", 1);
            gift.put("maxEffectNumber", 30);
            gift.put("tips", "消耗" + g.getValue() + "金币可送1次" + (g.getKey() == 1 ? "鲜花" : "礼物") + "哦");
            gifts.add(gift);
        }
        return gifts;
    }

    private Player byColaId(String colaId) {
        for (Player p : players.values()) if (p.colaId.equals(colaId)) return p;
        return null;
    }

    /** Without queryColaId: the caller's own profile, as the [server] the request came to keeps it. */
    private AppApiServer.Reply getUserInfo(AppApiServer server, AppApiServer.Request r) {
        String query = r.param("queryColaId");
        if (query == null || query.isEmpty()) {
            // The caller's own profile: the user the app API's login keeps, else the room player.
            String authCookie = r.param("authCookie");
            Object me = authCookie == null ? null : server.users.get(authCookie);
            if (me != null) return AppApiServer.ok(me);
        }
        Player p = query == null || query.isEmpty() ? player(r) : byColaId(query);
        if (p == null) return AppApiServer.error("E00001", "no such user");
        Map<String, Object> u = userInfo(p);
        u.put("userIcon", "");
        u.put("city", p.city);
        u.put("age", p.age);
        return AppApiServer.ok(u);
    }

    private AppApiServer.Reply getMedals(AppApiServer.Request r) {
        Player p = byColaId(r.param("searchColaId"));
        if (p == null) return AppApiServer.error("E00001", "no such user");
        return AppApiServer.ok(AppApiServer.medalList(p.medals));
    }

    /** 0 not friends, 1 asked by me, 2 asked by them, 3 friends. */
    private AppApiServer.Reply isFriend(AppApiServer.Request r) {
        Player self = player(r);
        Player other = byColaId(r.param("friendColaId"));
        if (other == null) return AppApiServer.error("E00001", "no such user");
        boolean mine = self.friendRequests.contains(other.colaId);
        boolean theirs = other.friendRequests.contains(self.colaId);
        Map<String, Object> rel = new LinkedHashMap<>();
        rel.put("friendStatus", mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0);
        rel.put("sourceType", 5);
        return AppApiServer.ok(rel);
    }

    private AppApiServer.Reply addFriend(AppApiServer.Request r) {
        Player self = player(r);
        Player other = byColaId(r.param("friendColaId"));
        if (other == null) return AppApiServer.error("E00001", "no such user");
        if (!self.friendRequests.contains(other.colaId)) self.friendRequests.add(other.colaId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("friendColaId", other.colaId);
        data.put("cptRoomId", r.param("cptRoomId"));
        return AppApiServer.ok(data);
    }

    /** A competition (room and screening) has ended with these players, first place first. */
    public void competitionEnded(long cptRoomId, long sceneId, List<String> colaIdsByRank) {
        competitionResults.put(cptRoomId + "/" + sceneId, new ArrayList<>(colaIdsByRank));
    }

    /** The final ranking of a room's screening: title with the caller's place, each player's row and friend state. */
    private AppApiServer.Reply gameResult(AppApiServer.Request r) {
        List<String> ranked = competitionResults.get(r.param("cptRoomId") + "/" + r.param("sceneId"));
        if (ranked == null) return AppApiServer.error("E00001", "no such competition");
        Player self = player(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            Player p = byColaId(ranked.get(i));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", String.valueOf(i + 1));
            boolean mine = p != null && self.friendRequests.contains(p.colaId);
            boolean theirs = p != null && p.friendRequests.contains(self.colaId);
            row.put("friendStatus", mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0);
            Map<String, Object> u = p != null ? userInfo(p) : new LinkedHashMap<>();
            u.put("colaId", ranked.get(i));
            row.put("userInfo", u);
            rows.add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", "猎金场第" + (ranked.indexOf(self.colaId) + 1) + "名");
        result.put("nextGoldCount", nextGoldCount);
        result.put("userRankInfoList", rows);
        return AppApiServer.ok(result);
    }

    /** The assistant sends a message (title and text) to a chat room; returns its msgId. */
    public synchronized long systemMessage(long chatRoomId, String title, String msg) {
        List<Map<String, Object>> list = systemMessages.computeIfAbsent(chatRoomId, k -> new ArrayList<>());
        Map<String, Object> m = new LinkedHashMap<>();
        long id = list.size() + 1;
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("title", title);
        content.put("msg", msg);
        m.put("msgId", id);
        m.put("chatRoomId", chatRoomId);
        m.put("msgContent", content);
        m.put("nickName", "奇趣小助手");
        m.put("userIcon", "");
        m.put("msgAddTime", 1_700_000_000_000L + id * 60_000L);
        list.add(m);
        return id;
    }

    /** One page of a room's system messages, newest first; msgId above 0 keeps only messages up to it. */
    private synchronized AppApiServer.Reply systemHistory(AppApiServer.Request r) {
        long room;
        int page;
        int size;
        long upTo;
        try {
            room = Long.parseLong(r.param("chatRoomId"));
            page = Integer.parseInt(r.param("page"));
            size = Integer.parseInt(r.param("pageSize"));
            upTo = Long.parseLong(r.param("msgId"));
        } catch (RuntimeException e) {
            return AppApiServer.error("E00001", "bad paging parameters");
        }
        if (page < 1 || size < 1) return AppApiServer.error("E00001", "bad paging parameters");
        List<Map<String, Object>> newest = new ArrayList<>();
        for (Map<String, Object> m : systemMessages.getOrDefault(room, new ArrayList<>())) {
            if (upTo <= 0 || (Long) m.get("msgId") <= upTo) newest.add(0, m);
        }
        int from = Math.min((page - 1) * size, newest.size());
        int to = Math.min(from + size, newest.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", new ArrayList<>(newest.subList(from, to)));
        data.put("hasNext", to < newest.size());
        return AppApiServer.ok(data);
    }
}
