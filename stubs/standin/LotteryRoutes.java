// Stand-in for the app API endpoints of the gold lottery, daily sign-in, VIP cards won in the lottery, the
// play-to-win-gold list and danmu (/v1/activity/goldLottery/..., /v1/activity/signIn, /v1/barrage/...), and of the
// gold / VIP tab (/v1/activity/goldRelatedInfo; goldLottery/collectGold: the gold that fell since the last collect,
// by collectGoldConfigs; goldLottery/getBox: the day's sign-in piece; goldLottery/showNewerGift: the newcomer gifts' gold and
// pieces, once). install(server) adds them to an
// AppApiServer. Each player's state (gold, free draws, pieces, cards, sign-in days) is kept in memory by
// authCookie (requests without one share the "guest" state); every answer is built from that state and from
// the request. A draw's prize goes to the player as the game socket's IGGoldLotteryResultNotify (onDraw: the host
// hands it to the game socket).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class LotteryRoutes {

    /** One player's lottery state. */
    public static final class Player {
        public long goldNum = 0;
        public int freeTimes = 0;
        public int ownPieces = 0;
        public int gainTimes = 0;
        public int signInDays = 0;
        /** 1 once signed in today. */
        public int signInStatus = 0;
        public int userLevel = 1;
        /** The player's level in each game, by game name. */
        public final Map<String, String> gameLevels = new LinkedHashMap<>();
        /** Draws made, by type (1 free, 2 gold). */
        public final List<Integer> draws = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> vipCards = new CopyOnWriteArrayList<>();
        public int maxCheckedCardId = 0;
        /** Server time (ms) of the last gold collect; 0 before the first, when a whole cycle has fallen. */
        public long collectTime = 0;
        /** 0 while the newcomer gifts wait to be claimed, 1 once claimed. */
        public int newerGiftStatus = 0;
    }

    /** Gold one paid draw costs. */
    public int oneLotteryCost = 100;
    /** Pieces one exchange for a VIP card costs. */
    public int piecesPerCard = 10;
    public final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Danmu sent, oldest first: senderId, nickName, sex, icon, contentType, content, audioDuration. */
    public final List<Map<String, Object>> danmus = new CopyOnWriteArrayList<>();
    /** Names and sizes of the audio files sent with audio danmu. */
    public final List<String> danmuAudioFiles = new CopyOnWriteArrayList<>();
    /** Sign-in bonus rates: days signed in a row -> rate; user level -> rate; game level -> rate. */
    public final Map<Integer, Double> signInPlus = new LinkedHashMap<>();
    public final Map<Integer, Double> userLevelPlus = new LinkedHashMap<>();
    public final Map<String, Double> gameLevelPlus = new LinkedHashMap<>();
    /** Draws that fill the strip; collecting then pays one VIP piece. */
    public int roundTimes = 10;
    /** The eight prizes of the ring, clockwise from the top left, and the VIP chance shown in the seventh slot. */
    public final List<Map<String, Object>> ringItems = new ArrayList<>();
    public final Map<String, Object> tempItem = prize(9, 1, "VIP抽奖机会");

    private static Map<String, Object> prize(int id, int num, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("num", num);
        m.put("name", name);
        m.put("realName", name);
        m.put("desc", "");
        m.put("picUrl", "");
        return m;
    }

    public LotteryRoutes() {
        String[] names = {"金币x10", "体力x5", "VIP碎片", "金币x50", "体力x10", "金币x100", "VIP月卡", "金币x20"};
        for (int i = 0; i < names.length; i++) {
            ringItems.add(prize(i + 1, 1, names[i]));
        }
        signInPlus.put(1, 1.1);
        signInPlus.put(3, 1.2);
        signInPlus.put(7, 1.5);
        userLevelPlus.put(1, 1.0);
        userLevelPlus.put(5, 1.5);
        gameLevelPlus.put("青铜", 1.1);
        gameLevelPlus.put("白银", 1.2);
        gameLevelPlus.put("黄金", 1.5);
    }

    /** How gold falls on the VIP tab: minutes from, minutes to, gold a minute; the last "to" ends the cycle. */
    public final List<double[]> collectGoldConfigs = new CopyOnWriteArrayList<>(java.util.Arrays.asList(
            new double[]{0, 10, 1}, new double[]{10, 30, 2}));
    /** The newcomer gifts the VIP tab shows once (id, num, name...). */
    public final List<Map<String, Object>> newerGifts = new CopyOnWriteArrayList<>();

    /** Gold a win pays in each game of the play-to-win-gold list, by gameId; games shown doubled are in winMore. */
    public final Map<Integer, Integer> gamePlus = new ConcurrentHashMap<>();
    public final List<Integer> winMore = new CopyOnWriteArrayList<>();
    private int nextCardId = 1;
    private final List<BiConsumer<String, String>> drawListeners = new CopyOnWriteArrayList<>();

    /** Told of each draw: the player's colaId and the result notice's content (LotteryResultInfo as JSON). */
    public void onDraw(BiConsumer<String, String> listener) {
        drawListeners.add(listener);
    }

    public Player player(String authCookie) {
        return players.computeIfAbsent(authCookie == null || authCookie.isEmpty() ? "guest" : authCookie,
                k -> new Player());
    }

    private Player player(AppApiServer.Request r) {
        requests.add(r.path);
        return player(r.param("authCookie"));
    }

    public LotteryRoutes install(AppApiServer server) {
        server.route("/v1/activity/goldLottery/getLotteryInfo", r -> AppApiServer.ok(lotteryInfo(player(r))));
        server.route("/v1/activity/goldLottery/getInfo", r -> AppApiServer.ok(activityInfo(player(r))));
        server.route("/v1/activity/goldLottery/doLottery", this::doLottery);
        server.route("/v1/activity/goldLottery/receiveReward", this::receiveReward);
        server.route("/v1/activity/goldLottery/exchangePiece", this::exchangePiece);
        server.route("/v1/activity/goldLottery/getVIPBagInfo", this::vipBag);
        server.route("/v1/activity/goldLottery/checkVIPBagInfo", this::checkVipBag);
        server.route("/v1/activity/getSignInInfo", r -> AppApiServer.ok(signInInfo(player(r))));
        server.route("/v1/activity/signIn", this::signIn);
        server.route("/v1/activity/goldLottery/getGamePlusList", r -> AppApiServer.ok(gamePlusList()));
        server.route("/v1/barrage/list", r -> AppApiServer.ok(new ArrayList<>(danmus)));
        server.route("/v1/barrage/sendMsg", r -> sendDanmu(server, r));
        server.route("/v1/activity/goldRelatedInfo", r -> AppApiServer.ok(goldRelatedInfo(player(r))));
        server.route("/v1/activity/goldLottery/collectGold", this::collectGold);
        server.route("/v1/activity/goldLottery/getBox", this::signInBox);
        server.route("/v1/activity/goldLottery/showNewerGift", this::claimNewerGift);
        return this;
    }

    private Map<String, Object> lotteryInfo(Player p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ownPieces", p.ownPieces);
        m.put("freeTimes", p.freeTimes);
        m.put("goldNum", p.goldNum);
        m.put("oneLotteryCost", oneLotteryCost);
        m.put("needWinTimes", needWinTimes(p));
        m.put("gainTimes", p.gainTimes);
        m.put("signInDays", p.signInDays);
        m.put("signInStatus", p.signInStatus);
        m.put("activityStatus", 1);
        m.put("freeTimesTip", p.freeTimes > 0 ? "剩余免费次数" + p.freeTimes : "");
        m.put("itemList", ringItems);
        m.put("tempItem", tempItem);
        return m;
    }

    /** Wins the player needs for the gold of one draw in the best-paying game (MAX_VALUE while no game pays gold). */
    private int needWinTimes(Player p) {
        long missing = oneLotteryCost - p.goldNum;
        int best = gamePlus.values().stream().max(Integer::compare).orElse(0);
        if (missing <= 0) return 0;
        return best <= 0 ? Integer.MAX_VALUE : (int) ((missing + best - 1) / best);
    }

    private Map<String, Object> activityInfo(Player p) {
        Map<String, Object> m = lotteryInfo(p);
        m.put("activityId", 1);
        m.put("roundTimes", roundTimes);
        m.put("endDesc", "");
        m.put("prizeList", new ArrayList<>());
        return m;
    }

    /** What the gold / VIP tab shows: the lottery info, the gold falling since collectTime, the VIP card to exchange. */
    private Map<String, Object> goldRelatedInfo(Player p) {
        Map<String, Object> m = lotteryInfo(p);
        m.put("collectGoldStatus", 1);
        m.put("collectTime", p.collectTime);
        List<Map<String, Object>> configs = new ArrayList<>();
        for (double[] c : collectGoldConfigs) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("min", (int) c[0]);
            d.put("max", (int) c[1]);
            d.put("factor", c[2]);
            configs.add(d);
        }
        m.put("collectGoldConfigList", configs);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", 1);
        card.put("name", "VIP月卡");
        card.put("price", "19.8");
        card.put("priceDesc", "价值19.8元");
        card.put("costPieces", piecesPerCard);
        card.put("num", 1);
        card.put("limitNum", 1);
        // 0 exchangeable, 1 exchanged once the player holds a VIP card (as the exchange's answer tells).
        card.put("exchangeState", p.vipCards.isEmpty() ? 0 : 1);
        card.put("picUrl", "");
        m.put("exchangeList", java.util.Collections.singletonList(card));
        int newest = 0;
        for (Map<String, Object> c : p.vipCards) {
            newest = Math.max(newest, (Integer) c.get("id"));
        }
        m.put("vipCardStatus", newest > p.maxCheckedCardId ? 1 : 0);
        m.put("newerGiftStatus", p.newerGiftStatus);
        m.put("prizeList", new ArrayList<>(newerGifts));
        return m;
    }

    /** Gold fallen in elapsedSeconds: each config's minutes passed times its rate, whole coins per config. */
    private int fallenGold(long elapsedSeconds) {
        int total = 0;
        for (double[] c : collectGoldConfigs) {
            double minutes = Math.min(Math.max(elapsedSeconds / 60.0, c[0]), c[1]) - c[0];
            total += (int) (minutes * c[2]);
        }
        return total;
    }

    /** Adds the gold fallen since the last collect and starts a new cycle now; nothing fallen yet is refused. */
    private synchronized AppApiServer.Reply collectGold(AppApiServer.Request r) {
        Player p = player(r);
        long now = System.currentTimeMillis();
        int gold = fallenGold((now - p.collectTime) / 1000);
        if (gold <= 0) {
            return AppApiServer.error("E02009", "金币还没落下来");
        }
        p.goldNum += gold;
        p.collectTime = now;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goldNum", p.goldNum);
        m.put("collectTime", p.collectTime);
        return AppApiServer.ok(m);
    }

    /** The newcomer gifts, once: their gold (金币) and VIP pieces (VIP碎片) go to the player. */
    private synchronized AppApiServer.Reply claimNewerGift(AppApiServer.Request r) {
        Player p = player(r);
        if (p.newerGiftStatus == 0) {
            for (Map<String, Object> g : newerGifts) {
                int num = ((Number) g.get("num")).intValue();
                if ("金币".equals(g.get("name"))) p.goldNum += num;
                if ("VIP碎片".equals(g.get("name"))) p.ownPieces += num;
            }
            p.newerGiftStatus = 1;
        }
        return AppApiServer.ok(true);
    }

    /** The day's sign-in on the VIP tab pays one piece; a second one the same day is refused. */
    private synchronized AppApiServer.Reply signInBox(AppApiServer.Request r) {
        Player p = player(r);
        if (p.signInStatus == 1) {
            return AppApiServer.error("E02008", "今天已经签到过了");
        }
        p.signInStatus = 1;
        p.signInDays++;
        p.ownPieces++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("boxStatus", 1);
        m.put("boxGetNum", 1);
        m.put("ownPieces", p.ownPieces);
        m.put("nextBoxOpenTime", 0);
        return AppApiServer.ok(m);
    }

    /** Type 1 spends a free draw, type 2 spends oneLotteryCost gold; either wins one piece (the ring's VIP piece). */
    private AppApiServer.Reply doLottery(AppApiServer.Request r) {
        Player p = player(r);
        String type = String.valueOf(r.param("type"));
        if ("1".equals(type)) {
            if (p.freeTimes <= 0) {
                return AppApiServer.error("E02004", "今日免费次数已用完");
            }
            p.freeTimes--;
        } else if ("2".equals(type)) {
            if (p.goldNum < oneLotteryCost) {
                return AppApiServer.error("E02003", "金币不足，还差" + (oneLotteryCost - p.goldNum) + "金币");
            }
            p.goldNum -= oneLotteryCost;
        } else {
            return AppApiServer.error("E00001", "unknown type " + type);
        }
        p.draws.add(Integer.parseInt(type));
        p.ownPieces++;
        p.gainTimes++;
        // The prize: the ring's VIP piece.
        Map<String, Object> result = lotteryInfo(p);
        result.put("gainPieces", 1);
        for (Map<String, Object> item : ringItems) {
            if ("VIP碎片".equals(item.get("name"))) {
                result.put("rewardId", item.get("id"));
            }
        }
        String notice = new com.google.gson.Gson().toJson(result);
        String colaId = r.param("colaId");
        for (BiConsumer<String, String> l : drawListeners) {
            if (colaId != null && !colaId.isEmpty()) {
                l.accept(colaId, notice);
            }
        }
        return AppApiServer.ok(lotteryInfo(p));
    }

    /** A full strip (roundTimes draws) pays one VIP piece and starts the strip again. */
    private AppApiServer.Reply receiveReward(AppApiServer.Request r) {
        Player p = player(r);
        if (p.gainTimes >= roundTimes) {
            p.gainTimes -= roundTimes;
            p.ownPieces++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ownPieces", p.ownPieces);
        m.put("rewardId", p.draws.size());
        return AppApiServer.ok(m);
    }

    /** Turns piecesPerCard pieces into a VIP card; too few pieces are refused. */
    private AppApiServer.Reply exchangePiece(AppApiServer.Request r) {
        Player p = player(r);
        if (p.ownPieces < piecesPerCard) {
            return AppApiServer.error("E02005", "碎片不足");
        }
        p.ownPieces -= piecesPerCard;
        Map<String, Object> card = new LinkedHashMap<>();
        int id;
        synchronized (this) {
            id = nextCardId++;
        }
        card.put("id", id);
        card.put("name", "VIP月卡");
        card.put("priceDesc", "价值19.8元");
        card.put("source", "碎片兑换" + r.param("exchangeId"));
        card.put("serialNumber", "SN" + id);
        card.put("activeCode", "CODE" + id);
        card.put("expireTimeString", "30天内有效");
        card.put("getTimeString", "刚刚");
        p.vipCards.add(card);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ownPieces", p.ownPieces);
        m.put("exchangeState", 1);
        m.put("vipCardStatus", 1);
        return AppApiServer.ok(m);
    }

    private AppApiServer.Reply vipBag(AppApiServer.Request r) {
        Player p = player(r);
        int max = 0;
        for (Map<String, Object> c : p.vipCards) {
            max = Math.max(max, (Integer) c.get("id"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("maxId", max);
        m.put("vipCardList", new ArrayList<>(p.vipCards));
        return AppApiServer.ok(m);
    }

    private AppApiServer.Reply checkVipBag(AppApiServer.Request r) {
        Player p = player(r);
        try {
            p.maxCheckedCardId = Integer.parseInt(String.valueOf(r.param("maxCardId")));
        } catch (NumberFormatException e) {
            return AppApiServer.error("E00001", "maxCardId");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("vipCardStatus", 0);
        return AppApiServer.ok(m);
    }

    private Map<String, Object> signInInfo(Player p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("signInDays", p.signInDays);
        m.put("signInStatus", p.signInStatus);
        m.put("userLevel", p.userLevel);
        List<Map<String, Object>> days = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : signInPlus.entrySet()) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("plusRate", e.getValue());
            d.put("signInDay", e.getKey());
            days.add(d);
        }
        m.put("signInPlusList", days);
        List<Map<String, Object>> levels = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : userLevelPlus.entrySet()) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("plusRate", e.getValue());
            d.put("userLevel", e.getKey());
            levels.add(d);
        }
        m.put("userLevelPlusList", levels);
        List<Map<String, Object>> games = new ArrayList<>();
        for (Map.Entry<String, String> e : p.gameLevels.entrySet()) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("gameName", e.getKey());
            d.put("gameLevel", e.getValue());
            games.add(d);
        }
        m.put("gameLevelList", games);
        List<Map<String, Object>> gameRates = new ArrayList<>();
        for (Map.Entry<String, Double> e : gameLevelPlus.entrySet()) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("plusRate", e.getValue());
            d.put("gameLevel", e.getKey());
            gameRates.add(d);
        }
        m.put("gameLevelPlusList", gameRates);
        return m;
    }

    /** Once a day: a second sign-in is refused. */
    private AppApiServer.Reply signIn(AppApiServer.Request r) {
        Player p = player(r);
        if (p.signInStatus == 1) {
            return AppApiServer.error("E02008", "今天已经签到过了");
        }
        p.signInStatus = 1;
        p.signInDays++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("signInDays", p.signInDays);
        m.put("signInStatus", p.signInStatus);
        return AppApiServer.ok(m);
    }

    /** contentType 0 is text (content), 4 is audio (a file part, its length in audioDuration); the sender as the server's users keep them. */
    private AppApiServer.Reply sendDanmu(AppApiServer server, AppApiServer.Request r) {
        String type = String.valueOf(r.param("contentType"));
        Map<String, Object> d = new LinkedHashMap<>();
        String cookie = r.param("authCookie");
        com.google.gson.JsonObject sender = cookie == null ? null : server.users.get(cookie);
        d.put("senderId", sender != null ? sender.get("colaId").getAsLong() : 0L);
        d.put("nickName", sender != null ? sender.get("nickName").getAsString() : "guest");
        d.put("sex", sender != null && sender.has("sex") ? sender.get("sex").getAsInt() : 0);
        d.put("icon", sender != null && sender.has("userIcon") ? sender.get("userIcon").getAsString() : "");
        if ("4".equals(type)) {
            if (r.files.isEmpty()) {
                return AppApiServer.error("E00001", "no audio file");
            }
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                danmuAudioFiles.add(r.fileNames.get(f.getKey()) + ":" + f.getValue().length);
            }
            d.put("contentType", 4);
            d.put("content", "https://api.example/barrage/audio/" + (danmus.size() + 1));
        } else {
            String content = r.param("content");
            if (content == null || content.isEmpty()) {
                return AppApiServer.error("E00001", "content is empty");
            }
            d.put("contentType", 0);
            d.put("content", content);
        }
        int duration = 0;
        try {
            duration = Integer.parseInt(String.valueOf(r.param("audioDuration")));
        } catch (NumberFormatException ignored) {
        }
        d.put("audioDuration", duration);
        danmus.add(d);
        return AppApiServer.ok(true);
    }

    /** The games that pay gold for a win, with what they pay. */
    private Map<String, Object> gamePlusList() {
        List<Map<String, Object>> games = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : gamePlus.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("gameId", e.getKey());
            g.put("winPlus", e.getValue());
            g.put("isWinMore", winMore.contains(e.getKey()) ? 1 : 0);
            games.add(g);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gameList", games);
        return m;
    }
}
