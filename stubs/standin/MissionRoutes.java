// Stand-in for the app API endpoints of the stamina missions: /v1/mission/getStaminaPoints (a player's stamina, gold
// and the recovery clock), /v1/mission/getMissions (the missions as they stand: each one's reward can be claimed
// until its count reaches its maximum) and
// /v1/mission/gainMissionReward (a mission's reward claimed: its count goes up by one, the stamina by the mission's
// gain, up to the maximum). install(server) adds them to an AppApiServer. Players are keyed by the authCookie they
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

        Mission(int missionId, int maxCount, int spGet) {
            this.missionId = missionId;
            this.maxCount = maxCount;
            this.spGet = spGet;
        }
    }

    /** Seconds for one stamina point to come back. */
    public static final int COOL_TIME = 300;

    public final Map<String, Integer> stamina = new ConcurrentHashMap<>();
    public final Map<String, Long> gold = new ConcurrentHashMap<>();
    public final Map<Integer, Mission> missions = new ConcurrentHashMap<>();

    public MissionRoutes install(AppApiServer server) {
        server.route("/v1/mission/getStaminaPoints", this::staminaPoints);
        server.route("/v1/mission/gainMissionReward", this::gainMissionReward);
        server.route("/v1/mission/getMissions", this::missionList);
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
        data.put("goldAmount", String.valueOf(gold.getOrDefault(player(r), 0L)));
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
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // The reward icons the rewards' iconIndex points at: stamina.
        data.put("rewardIcon", java.util.Collections.singletonList(""));
        data.put("invitingOpenStatus", 0);
        data.put("missionList", list);
        return AppApiServer.ok(data);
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
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("missionId", m.missionId);
        info.put("maxCount", m.maxCount);
        info.put("completeCount", m.completeCount);
        info.put("spGet", m.spGet);
        info.put("staminaPoints", sp);
        info.put("maxSp", MAX_SP);
        info.put("rewardList", new java.util.ArrayList<>());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("missionId", m.missionId);
        data.put("missionInfo", info);
        data.put("prizeList", new java.util.ArrayList<>());
        return AppApiServer.ok(data);
    }
}
