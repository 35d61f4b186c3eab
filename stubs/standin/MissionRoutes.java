// Stand-in for the app API endpoints of the stamina missions: /v1/mission/getStaminaPoints (a player's stamina, gold
// and the recovery clock), /v1/mission/getMissions (the missions as they stand: each one's reward can be claimed
// until its count reaches its maximum) and
// /v1/mission/gainMissionReward (a mission's reward claimed: its count goes up by one, the stamina by the mission's
// gain, up to the maximum; and its vitality, the day's and the week's) and /v1/vitality/getBox (a daily or weekly
// vitality box the player's vitality reached, opened once: gold and a VIP piece to the player of the server's gold
// lottery, and stamina). install(server) adds them to an AppApiServer. Players are keyed by the authCookie they
// send ("guest" without one); missions are set up by the host (mission).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MissionRoutes {

    public static final int MAX_SP = 100;

    /** One mission: how often it may be claimed, how often it was, and the stamina each claim gives. */
    public static final class Mission {
        public final int missionId;
        public final int maxCount;
        public final int spGet;
        public volatile int completeCount;
        /** The name and description the mission list shows. */
        public volatile String name = "";
        public volatile String description = "";
        /** The vitality each claim earns. */
        public volatile int vitality;

        Mission(int missionId, int maxCount, int spGet) {
            this.missionId = missionId;
            this.maxCount = maxCount;
            this.spGet = spGet;
        }
    }

    /** Seconds for one stamina point to come back. */
    public static final int COOL_TIME = 300;

    public final Map<String, Integer> stamina = new ConcurrentHashMap<>();
    public final Map<Integer, Mission> missions = new ConcurrentHashMap<>();
    /** The vitality each player earned with missions, today and this week. */
    public final Map<String, Integer> dailyVitality = new ConcurrentHashMap<>();
    public final Map<String, Integer> weeklyVitality = new ConcurrentHashMap<>();
    /** The vitality boxes of a day and of a week: the vitality each opens at, for box ids 1, 2, ... */
    public final Map<String, int[]> boxes = new ConcurrentHashMap<>();
    /** The boxes each player opened, as "type:boxId". */
    public final Map<String, java.util.List<String>> openedBoxes = new ConcurrentHashMap<>();
    /** What a box pays: gold, stamina and VIP pieces. */
    public static final int BOX_GOLD = 20, BOX_SP = 5, BOX_PIECES = 1;
    private final LotteryRoutes lottery;

    public MissionRoutes() {
        this(new LotteryRoutes());
    }

    /** lottery: the server's gold lottery, whose players' gold (the gold the stamina shows) and VIP pieces a vitality box adds to. */
    public MissionRoutes(LotteryRoutes lottery) {
        this.lottery = lottery;
        boxes.put("daily", new int[]{20, 40, 60, 80});
        boxes.put("weekly", new int[]{100, 200});
    }

    public MissionRoutes install(AppApiServer server) {
        server.route("/v1/mission/getStaminaPoints", this::staminaPoints);
        server.route("/v1/mission/gainMissionReward", this::gainMissionReward);
        server.route("/v1/mission/getMissions", this::missionList);
        server.route("/v1/vitality/getBox", this::openVitalityBox);
        return this;
    }

    public Mission mission(int missionId, int maxCount, int spGet) {
        Mission m = new Mission(missionId, maxCount, spGet);
        missions.put(missionId, m);
        return m;
    }

    private static String player(AppApiServer.Request r) {
        String cookie = r.param("authCookie");
        return cookie == null || cookie.isEmpty() ? "guest" : cookie;
    }

    private AppApiServer.Reply staminaPoints(AppApiServer.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("staminaPoints", stamina.getOrDefault(player(r), 0));
        data.put("maxSp", MAX_SP);
        data.put("goldAmount", String.valueOf(lottery.player(r.param("authCookie")).goldNum));
        data.put("coolTime", COOL_TIME);
        data.put("spRecoverNumber", 1);
        data.put("nextRecoverTime", System.currentTimeMillis() / 1000 + COOL_TIME);
        data.put("allComplete", false);
        return AppApiServer.ok(data);
    }

    /** Every mission in id order: actionType 1 while a reward is left to claim, 2 once all are claimed. */
    private AppApiServer.Reply missionList(AppApiServer.Request r) {
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        for (Mission m : new java.util.TreeMap<>(missions).values()) {
            list.add(item(m));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // The reward icons the rewards' iconIndex points at: stamina.
        data.put("rewardIcon", java.util.Collections.singletonList(""));
        data.put("invitingOpenStatus", 0);
        data.put("missionList", list);
        data.put("vitality", vitality(player(r)));
        return AppApiServer.ok(data);
    }

    /** A mission as the list shows it. */
    private static Map<String, Object> item(Mission m) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("missionId", m.missionId);
        item.put("maxCount", m.maxCount);
        item.put("enabled", 1);
        item.put("gameId", 0);
        item.put("actionType", m.completeCount < m.maxCount ? 1 : 2);
        item.put("completeCount", m.completeCount);
        item.put("rewardGetCount", m.completeCount);
        item.put("nextEnabledTime", 0);
        item.put("missionName", m.name);
        item.put("missionDescription", m.description);
        item.put("missionIcon", "");
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("iconIndex", 0);
        reward.put("value", "+" + m.spGet);
        item.put("rewardList", java.util.Collections.singletonList(reward));
        item.put("nextRecoverTime", 0);
        item.put("achieveText", m.completeCount + "/" + m.maxCount);
        return item;
    }

    /** The player's vitality of the day and of the week, each with its boxes: 30 opened, 10 reached, 0 not yet. */
    private Map<String, Object> vitality(String player) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("rule", "完成任务得活力值，活力值达到即可开宝箱");
        v.put("dailyVitality", vitalityMode(player, "daily", dailyVitality.getOrDefault(player, 0)));
        v.put("weeklyVitality", vitalityMode(player, "weekly", weeklyVitality.getOrDefault(player, 0)));
        return v;
    }

    private Map<String, Object> vitalityMode(String player, String type, int value) {
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        int[] at = boxes.get(type);
        for (int i = 0; i < at.length; i++) {
            Map<String, Object> box = new LinkedHashMap<>();
            box.put("id", i + 1);
            box.put("name", "daily".equals(type) ? "每日宝箱" : "每周宝箱");
            box.put("vitality", at[i]);
            box.put("state", opened(player).contains(type + ":" + (i + 1)) ? 30 : value >= at[i] ? 10 : 0);
            box.put("tip", "活力值达到" + at[i] + "可开启");
            box.put("prizeList", java.util.Arrays.asList(prize(1, BOX_GOLD, "金币"), prize(2, BOX_SP, "体力"), prize(3, BOX_PIECES, "VIP碎片")));
            list.add(box);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("value", value);
        m.put("desc", "");
        m.put("boxList", list);
        return m;
    }

    private static Map<String, Object> prize(int id, int num, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("num", num);
        m.put("icon", "");
        m.put("name", name);
        return m;
    }

    private java.util.List<String> opened(String player) {
        return openedBoxes.computeIfAbsent(player, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    /** Opens a box the player's vitality reached, once: it pays BOX_GOLD and BOX_PIECES to the lottery's player, and BOX_SP. */
    private synchronized AppApiServer.Reply openVitalityBox(AppApiServer.Request r) {
        String player = player(r);
        String type = String.valueOf(r.param("type"));
        int[] at = boxes.get(type);
        int boxId;
        try {
            boxId = Integer.parseInt(String.valueOf(r.param("boxId")));
        } catch (NumberFormatException e) {
            boxId = 0;
        }
        if (at == null || boxId < 1 || boxId > at.length) return AppApiServer.error("E00001", "no box " + type + ":" + r.param("boxId"));
        if (("daily".equals(type) ? dailyVitality : weeklyVitality).getOrDefault(player, 0) < at[boxId - 1]) {
            return AppApiServer.error("E02006", "活力值还不够");
        }
        if (opened(player).contains(type + ":" + boxId)) return AppApiServer.error("E02007", "宝箱已经领取过了");
        opened(player).add(type + ":" + boxId);
        LotteryRoutes.Player p = lottery.player(r.param("authCookie"));
        p.goldNum += BOX_GOLD;
        p.ownPieces += BOX_PIECES;
        int sp = Math.min(MAX_SP, stamina.getOrDefault(player, 0) + BOX_SP);
        stamina.put(player, sp);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("staminaPoints", sp);
        m.put("vipPieceAmount", p.ownPieces);
        m.put("goldAmount", p.goldNum);
        return AppApiServer.ok(m);
    }

    private synchronized AppApiServer.Reply gainMissionReward(AppApiServer.Request r) {
        Mission m;
        try {
            m = missions.get(Integer.parseInt(String.valueOf(r.param("missionId"))));
        } catch (NumberFormatException e) {
            m = null;
        }
        if (m == null) return AppApiServer.error("E00001", "no mission " + r.param("missionId"));
        if (m.completeCount >= m.maxCount) return AppApiServer.error("E00002", "mission " + m.missionId + " already complete");
        String player = player(r);
        int sp = Math.min(MAX_SP, stamina.getOrDefault(player, 0) + m.spGet);
        stamina.put(player, sp);
        m.completeCount++;
        dailyVitality.merge(player, m.vitality, Integer::sum);
        weeklyVitality.merge(player, m.vitality, Integer::sum);
        // The mission as it now stands, with its reward.
        Map<String, Object> info = item(m);
        info.put("spGet", m.spGet);
        info.put("staminaPoints", sp);
        info.put("maxSp", MAX_SP);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("missionId", m.missionId);
        data.put("missionInfo", info);
        data.put("vitalityDayValue", dailyVitality.get(player));
        data.put("vitalityWeekValue", weeklyVitality.get(player));
        java.util.List<Map<String, Object>> prizes = new java.util.ArrayList<>();
        prizes.add(prize(1, m.spGet, "体力"));
        if (m.vitality > 0) prizes.add(prize(2, m.vitality, "活力值"));
        data.put("prizeList", prizes);
        return AppApiServer.ok(data);
    }
}
