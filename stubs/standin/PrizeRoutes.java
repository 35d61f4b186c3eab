// Stand-in for the app API endpoints of rank prize tickets, the term-begin reward, bonus points and the gold shop's
// resources (/v1/activity/rankPrizeTicket, /v1/activity/rankPrize, /v1/termBegin/grantReward, /v1/bonusPoints/...,
// /v1/goldShop/getResources: the chat skins).
// install(server) adds them to an AppApiServer. Tickets, term prizes, bonus marks, completed-task messages and stamina
// grants are kept in memory by authCookie (requests without one are "guest"), the shop's resources once for all;
// every answer is built from that state.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PrizeRoutes {

    /** One player's prizes. */
    public static final class Player {
        /** Rank prize tickets: prizeType (0 material, 1 VIP card), getState (0 not yet received), transCode... */
        public final List<Map<String, Object>> tickets = new CopyOnWriteArrayList<>();
        /** The term-begin prizes, granted once. */
        public final List<Map<String, Object>> termPrizes = new CopyOnWriteArrayList<>();
        public boolean termGranted = false;
        /** Times the player was marked as a bonus-points user. */
        public int bonusMarks = 0;
        /** Messages of bonus-points tasks completed and not yet told. */
        public final List<String> completeMsgs = new CopyOnWriteArrayList<>();
        /** Stamina granted (type, content {"total": points}) and not yet told. */
        public final List<Map<String, Object>> rechargeLogs = new CopyOnWriteArrayList<>();
    }

    public final Map<String, Player> players = new ConcurrentHashMap<>();
    /** The gold shop's resources (the chat skins: resId, resUrl, resUrlV2, txtColor, operate) by resId. */
    public final Map<Integer, Map<String, Object>> resources = new ConcurrentHashMap<>();
    /** Paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public Player player(String authCookie) {
        return players.computeIfAbsent(authCookie == null || authCookie.isEmpty() ? "guest" : authCookie,
                k -> new Player());
    }

    private Player player(AppApiServer.Request r) {
        requests.add(r.path);
        return player(r.param("authCookie"));
    }

    /** A ticket for a prize won in a rank; transCode identifies it when it is received. */
    public Map<String, Object> ticket(Player p, int prizeType, String transCode, String name) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("prizeType", prizeType);
        t.put("getState", 0);
        t.put("transCode", transCode);
        t.put("memo", name);
        t.put("description", name);
        t.put("actionName", "领取");
        t.put("actionType", prizeType);
        Map<String, Object> prize = new LinkedHashMap<>();
        prize.put("name", name);
        prize.put("picUrl", "");
        t.put("otherPrize", prize);
        p.tickets.add(t);
        return t;
    }

    public PrizeRoutes install(AppApiServer server) {
        server.route("/v1/activity/rankPrizeTicket", r -> {
            Player p = player(r);
            List<Map<String, Object>> open = new ArrayList<>();
            for (Map<String, Object> t : p.tickets) {
                if (Integer.valueOf(0).equals(t.get("getState"))) {
                    open.add(t);
                }
            }
            return AppApiServer.ok(open);
        });
        server.route("/v1/activity/rankPrize", r -> {
            Player p = player(r);
            String code = r.param("transCode");
            for (Map<String, Object> t : p.tickets) {
                if (t.get("transCode").equals(code)) {
                    boolean first = Integer.valueOf(0).equals(t.get("getState"));
                    t.put("getState", 1);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("getState", 1);
                    m.put("memo", t.get("memo"));
                    m.put("getSuccess", first ? t.get("memo") + "已放入卡包" : "已经领取过了");
                    m.put("name", t.get("memo"));
                    m.put("picUrl", "");
                    return AppApiServer.ok(m);
                }
            }
            return AppApiServer.error("E00001", "no such ticket");
        });
        server.route("/v1/termBegin/grantReward", r -> {
            Player p = player(r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("prizeList", p.termGranted ? new ArrayList<>() : new ArrayList<>(p.termPrizes));
            p.termGranted = true;
            return AppApiServer.ok(m);
        });
        server.route("/v1/bonusPoints/mark", r -> {
            player(r).bonusMarks++;
            return AppApiServer.ok(true);
        });
        server.route("/v1/bonusPoints/getCompleteMsg", r -> {
            Player p = player(r);
            List<String> msgs = new ArrayList<>(p.completeMsgs);
            p.completeMsgs.clear();
            return AppApiServer.ok(msgs);
        });
        server.route("/v1/bonusPoints/getGiftRechargeLog", r -> {
            Player p = player(r);
            List<Map<String, Object>> logs = new ArrayList<>(p.rechargeLogs);
            p.rechargeLogs.removeAll(logs);
            return AppApiServer.ok(logs);
        });
        // the shop's resources, or the one resId names
        server.route("/v1/goldShop/getResources", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> res : resources.values()) {
                if (r.param("resId") == null || r.param("resId").equals(String.valueOf(res.get("resId")))) {
                    list.add(res);
                }
            }
            return AppApiServer.ok(list);
        });
        return this;
    }
}
