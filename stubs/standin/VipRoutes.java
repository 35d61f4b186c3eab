// Stand-in for the app API endpoints of the VIP centre (/v1/vip/getCenterStage, /v1 and /v2 getWinnerList and
// getVipMission, /v2/vip/gainVipReward, /v1/vip/joinLotteryVip, /v1/vip/lotteryJoinData). install(server) adds them
// to an AppApiServer. VIP cards here are drawn among the players who finished a mission, not bought. Missions,
// their lottery (draw time, who may join, who joined, who won) and the rewards gained are kept in memory; players
// are told apart by authCookie (requests without one are "guest").
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VipRoutes {

    /** One VIP mission and the card lottery behind it. */
    public static final class Mission {
        public final int missionId;
        public final String title;
        public String description = "";
        public String actionText = "领取";
        /** 0 not yet doable, 1 doable (reward to gain), 2 done, 3 remind me, 4 over. */
        public int actionType = 1;
        public int activityId = 0;
        public boolean vipPieceReward = false;
        /** Server time (ms) of the card draw; before it players join, after it they see their result. */
        public long drawTime = System.currentTimeMillis() + 3_600_000L;
        public int cardCount = 10;
        public int vipPieceCount = 1;
        /** Players who met the mission's terms and may join the draw. */
        public final Set<String> satisfied = ConcurrentHashMap.newKeySet();
        public final Set<String> joined = ConcurrentHashMap.newKeySet();
        public final Set<String> winners = ConcurrentHashMap.newKeySet();

        public Mission(int missionId, String title) {
            this.missionId = missionId;
            this.title = title;
        }
    }

    /** 1 shows the first VIP centre page (VipFragment), 2 the second (VipMainFragment). */
    public int versionType = 2;
    public String vipCardDescription = "赢VIP会员卡";
    /** 1 while the VIP activity runs, 0 once it is over. */
    public int activityStatus = 1;
    public String ruleText = "https://h5.example/vip/rule";
    public final List<Mission> missions = new CopyOnWriteArrayList<>();
    /** Winner messages shown in the flipper, with the winner's icon. */
    public final List<Map<String, Object>> winners = new CopyOnWriteArrayList<>();
    /** Rewards gained, as "player:missionId". */
    public final List<String> gained = new CopyOnWriteArrayList<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public Mission mission(int missionId, String title) {
        Mission m = new Mission(missionId, title);
        missions.add(m);
        return m;
    }

    public void winner(String icon, String message) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("userIcon", icon);
        w.put("winnerMessage", message);
        winners.add(w);
    }

    private static String player(AppApiServer.Request r) {
        String cookie = r.param("authCookie");
        return cookie == null || cookie.isEmpty() ? "guest" : cookie;
    }

    private Mission find(AppApiServer.Request r) {
        try {
            int id = (int) Long.parseLong(String.valueOf(r.param("missionId")));
            for (Mission m : missions) {
                if (m.missionId == id) {
                    return m;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    public VipRoutes install(AppApiServer server) {
        server.route("/v1/vip/getCenterStage", r -> {
            requests.add(r.path);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("vipCardDescription", vipCardDescription);
            m.put("vipCardIcon", "");
            m.put("showType", 0);
            m.put("versionType", versionType);
            return AppApiServer.ok(m);
        });
        AppApiServer.Handler winnerList = r -> {
            requests.add(r.path);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("winnerList", new ArrayList<>(winners));
            return AppApiServer.ok(m);
        };
        server.route("/v1/vip/getWinnerList", winnerList);
        server.route("/v2/vip/getWinnerList", winnerList);
        AppApiServer.Handler missionList = r -> {
            requests.add(r.path);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("activityStatus", activityStatus);
            m.put("title", "七天赢VIP");
            m.put("topDescription", "");
            m.put("ruleText", ruleText);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Mission mission : missions) {
                list.add(json(mission));
            }
            m.put("vipMissionList", list);
            return AppApiServer.ok(m);
        };
        server.route("/v1/vip/getVipMission", missionList);
        server.route("/v2/vip/getVipMission", missionList);
        server.route("/v2/vip/gainVipReward", this::gainReward);
        server.route("/v1/vip/joinLotteryVip", this::joinLottery);
        server.route("/v1/vip/lotteryJoinData", r -> {
            requests.add(r.path);
            Mission m = find(r);
            if (m == null) {
                return AppApiServer.error("E00001", "no such mission");
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("joinUserCount", m.joined.size());
            return AppApiServer.ok(d);
        });
        return this;
    }

    private static Map<String, Object> json(Mission mission) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("missionId", mission.missionId);
        d.put("missionTitle", mission.title);
        d.put("missionIcon", "");
        d.put("missionDescription", mission.description);
        d.put("actionType", mission.actionType);
        d.put("activityId", mission.activityId);
        d.put("vipPieceReward", mission.vipPieceReward);
        d.put("actionText", mission.actionText);
        return d;
    }

    /** A doable mission's reward is gained once; the mission is then done. */
    private AppApiServer.Reply gainReward(AppApiServer.Request r) {
        requests.add(r.path);
        Mission m = find(r);
        if (m == null || m.actionType != 1) {
            return AppApiServer.error("E02010", "任务未完成");
        }
        gained.add(player(r) + ":" + m.missionId);
        m.actionType = 2;
        return AppApiServer.ok(json(m));
    }

    /**
     * Before the draw: a player who met the terms joins (countdown actionType 1), one who did not is told so
     * (actionType 0). After it: actionType 1 won, 0 joined but not won, 2 never joined.
     */
    private AppApiServer.Reply joinLottery(AppApiServer.Request r) {
        requests.add(r.path);
        Mission m = find(r);
        if (m == null) {
            return AppApiServer.error("E00001", "no such mission");
        }
        String p = player(r);
        Map<String, Object> d = new LinkedHashMap<>();
        if (System.currentTimeMillis() < m.drawTime) {
            boolean ok = m.satisfied.contains(p);
            if (ok) {
                m.joined.add(p);
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("title", ok ? "已参与抽奖" : "未满足条件");
            c.put("lotteryDrawTime", m.drawTime);
            c.put("topDescription", m.title);
            c.put("cardIcon", "");
            c.put("joinUserCount", m.joined.size());
            c.put("vipCardCount", String.valueOf(m.cardCount));
            c.put("actionType", ok ? 1 : 0);
            c.put("buttonText", ok ? "等待开奖" : "去完成");
            c.put("bottomDescription", "");
            c.put("boxDescription", "");
            d.put("lotteryCountDown", c);
            d.put("resultShow", 0);
        } else {
            int type = m.winners.contains(p) ? 1 : m.joined.contains(p) ? 0 : 2;
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("title", type == 1 ? "恭喜中奖" : type == 0 ? "未中奖" : "错过抽奖");
            res.put("topDescription", m.title);
            res.put("cardIcon", "");
            res.put("vipPieceCount", m.vipPieceCount);
            res.put("actionType", type);
            res.put("buttonText", "知道了");
            d.put("lotteryResult", res);
            d.put("resultShow", 1);
        }
        d.put("winnerList", new ArrayList<>());
        return AppApiServer.ok(d);
    }
}
