// Stand-in for the app API endpoint the team result screen asks besides the results: /v1/friend/multiIsFriend
// (the caller's relation to each of several players: 3 friends, 1 asked by the caller, 2 asked by the other,
// 0 none), answered from the people, friendships and requests a FriendRoutes keeps.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GameResultRoutes {

    private final FriendRoutes friends;

    public GameResultRoutes(FriendRoutes friends) {
        this.friends = friends;
    }

    public GameResultRoutes install(AppApiServer server) {
        server.route("/v1/friend/multiIsFriend", this::multiIsFriend);
        return this;
    }

    private AppApiServer.Reply multiIsFriend(AppApiServer.Request r) {
        FriendRoutes.Person me = friends.person(r.param("authCookie"));
        String ids = r.param("friendColaIds");
        if (ids == null || ids.isEmpty()) return AppApiServer.error("E00001", "friendColaIds is required");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : ids.split(",")) {
            int status = 0;
            if (me.friends.contains(id)) {
                status = 3;
            } else {
                for (FriendRoutes.Request q : friends.requests) {
                    if (q.status != 1) continue;
                    if (q.from.equals(me.colaId) && q.to.equals(id)) status = 1;
                    if (q.from.equals(id) && q.to.equals(me.colaId)) status = 2;
                }
            }
            Map<String, Object> rel = new LinkedHashMap<>();
            rel.put("friendStatus", status);
            rel.put("sourceType", 1);
            out.put(id, rel);
        }
        return AppApiServer.ok(out);
    }
}
