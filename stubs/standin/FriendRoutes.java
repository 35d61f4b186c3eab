// Stand-in for the app API endpoints of the friends part: chat sessions (/v1/chatSession/initChatSession,
// clearNotReadMsg), friends and friend requests (/v1/friend/getUserFriends, addUserFriend, acceptUserFriend,
// isFriend, getContactFriends, /v1/chat/getSystemMsgList), user search (/v1/user/searchUserInfo) and the users
// they name (/v1/user/getUserInfo, one's own only with a live sign-in, multiGetUserInfo, with the saved birthday's age and constellation), and group chats (/v1/chatRoom/createChatGroup,
// addChatRoomMember, deleteChatRoomMember, getGroupMembers, getGroupInfos, updateGroupName, notDisturb), and what a
// profile shows and sends (/v1/app/getConfig, /v1/medal/getUserMedalList, /v1/medal/traces, /v1/rank/getGameRecordRank, and
// /v1/chat/sendGift: a flower, paid in the player's gold (the gold lottery's), or a praise on one of the user's medal traces), and a game's player ranking
// (/v1/rank/getSingleGameUserRank), and the stranger finder (/v1/friend/finderStranger: two people looking at once, who
// are not friends, are paired in a new chat room, and the finder's listeners hear of it, once for each side; the host
// hands the game socket's StrangerFoundNotify to them from there).
// install(server) adds them to an AppApiServer. People, friendships, requests and sessions are kept in memory;
// the caller is the person whose authCookie the request carries (requests without one are "guest", as in
// CompetitionRoutes); every answer is built from that state and from the request.
package standin;

import com.google.gson.JsonObject;
import com.iqiyi.cola.util2.DateExtensionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class FriendRoutes {

    public static final class Person {
        public String colaId = "";
        public String passportId = "";
        public String nickName = "";
        public String phone = "";
        public int sex = 1;
        public int online = 0;
        public String city = "";
        public int userLevel = 1;
        public int userExp = 0;
        /** The person's gold: the gold lottery's player of the same authCookie. */
        public LotteryRoutes.Player wallet;
        /** Medals on the profile: name to status (1 won, 0 not yet). */
        public final Map<String, Integer> badges = new LinkedHashMap<>();
        /** Game records: game name to level name. */
        public final Map<String, String> gameLevels = new LinkedHashMap<>();
        /** Medal traces (the timeline): traceId to the medal title. */
        public final Map<Integer, String> traces = new LinkedHashMap<>();
        /** Flowers and praises received, by traceId. */
        public final Map<Integer, Integer> flowers = new ConcurrentHashMap<>();
        public final Map<Integer, Integer> praises = new ConcurrentHashMap<>();
        /** Who gave them: "traceId:colaId" of each flower's and standing praise's sender. */
        public final List<String> flowersFrom = new CopyOnWriteArrayList<>();
        public final List<String> praisedBy = new CopyOnWriteArrayList<>();
        /** colaIds of this person's friends. */
        public final List<String> friends = new CopyOnWriteArrayList<>();
        /** This person's chat sessions (one per room), as initChatSession answers them. */
        public final List<Map<String, Object>> sessions = new CopyOnWriteArrayList<>();
        /** The room:storeId keys this person marked read, as sent. */
        public final List<String> clearedKeys = new CopyOnWriteArrayList<>();
        /** The user the app server's login keeps (profile: nickName, userIcon, sex, city, birthday); null if never logged in. */
        public JsonObject user;
    }

    /** A friend request: status 1 waiting, 2 accepted. */
    public static final class Request {
        public final long msgId;
        public final String from;
        public final String to;
        public final int sourceType;
        public final long addTime;
        public volatile int status = 1;

        Request(long msgId, String from, String to, int sourceType, long addTime) {
            this.msgId = msgId;
            this.from = from;
            this.to = to;
            this.sourceType = sourceType;
            this.addTime = addTime;
        }
    }

    /** A group chat: its name, its members' colaIds and who muted it. */
    public static final class Group {
        public final String chatRoomId;
        public volatile String name;
        public final List<String> members = new CopyOnWriteArrayList<>();
        /** colaId to notDisturb (1 muted) as each member set it. */
        public final Map<String, Integer> notDisturb = new ConcurrentHashMap<>();

        public Group(String chatRoomId, String name) {
            this.chatRoomId = chatRoomId;
            this.name = name;
        }
    }

    public final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** One-to-one chat rooms (the stranger finder's, the chat service's): chatRoomId to its two people's colaIds. */
    public final Map<String, List<String>> pairs = new ConcurrentHashMap<>();
    /** What the profile part sets in the app configuration /v1/app/getConfig serves, over the server's own (keyboardControl picks the profile page's style). */
    public final Map<String, Object> appConfig = new ConcurrentHashMap<>();
    /** Each game's ranking, best first: gameId to (colaId to the player's level name in that game). */
    public final Map<Integer, Map<String, String>> gameRanks = new ConcurrentHashMap<>();

    /** People by authCookie ("guest" for requests without one). */
    public final Map<String, Person> people = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Every keyword searched, as sent. */
    public final List<String> searches = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(5000);
    /** colaIds of the people looking for a stranger, oldest first. */
    public final List<String> strangerSeekers = new CopyOnWriteArrayList<>();

    /** Told of a pairing once for each side: who is told, the stranger found for them, their chat room. */
    public interface StrangerListener {
        void found(Person to, Person stranger, long chatRoomId);
    }

    private final List<StrangerListener> strangerListeners = new CopyOnWriteArrayList<>();

    public void onStrangerFound(StrangerListener listener) {
        strangerListeners.add(listener);
    }

    /** Someone on another phone looks for a stranger, as their app would. */
    public void findStrangerFromElsewhere(Person p) {
        seekStranger(p);
    }

    private final LotteryRoutes lottery;

    public FriendRoutes() {
        this(new LotteryRoutes());
    }

    /** lottery: the server's gold lottery, whose players' gold is the people's gold. */
    public FriendRoutes(LotteryRoutes lottery) {
        this.lottery = lottery;
    }

    public FriendRoutes install(AppApiServer server) {
        logins.add(server.users);
        server.route("/v1/chatSession/initChatSession", r -> AppApiServer.ok(me(r).sessions));
        server.route("/v1/chatSession/clearNotReadMsg", this::clearNotRead);
        server.route("/v1/friend/getUserFriends", this::friends);
        server.route("/v1/friend/addUserFriend", this::addFriend);
        server.route("/v1/friend/acceptUserFriend", this::acceptFriend);
        server.route("/v1/friend/isFriend", this::isFriend);
        server.route("/v1/friend/getContactFriends", this::contactFriends);
        server.route("/v1/chat/getSystemMsgList", this::requestList);
        server.route("/v1/user/searchUserInfo", this::search);
        server.route("/v1/user/getUserInfo", r -> userInfo(server, r));
        server.route("/v1/user/multiGetUserInfo", this::multiUserInfo);
        server.route("/v1/chatRoom/createChatGroup", this::createGroup);
        server.route("/v1/chatRoom/addChatRoomMember", this::addMembers);
        server.route("/v1/chatRoom/deleteChatRoomMember", this::quitGroup);
        server.route("/v1/chatRoom/getGroupMembers", this::groupMembers);
        server.route("/v1/chatRoom/getGroupInfos", this::groupInfos);
        server.route("/v1/chatRoom/updateGroupName", this::renameGroup);
        server.route("/v1/chatRoom/notDisturb", this::notDisturb);
        server.route("/v1/app/getConfig", r -> {
            Map<String, Object> config = server.config();
            config.putAll(appConfig);
            return AppApiServer.ok(config);
        });
        server.route("/v1/medal/getUserMedalList", this::medals);
        server.route("/v1/medal/traces", this::traces);
        server.route("/v1/rank/getGameRecordRank", this::gameRecords);
        // A flower sent from a competition seat (sceneType 3) stays the competition rooms' own, where installed before.
        AppApiServer.Handler roomGift = server.handler("/v1/chat/sendGift");
        server.route("/v1/chat/sendGift", r -> roomGift != null && "3".equals(r.param("sceneType")) ? roomGift.handle(r) : sendGift(r));
        server.route("/v1/rank/getSingleGameUserRank", this::singleGameRank);
        server.route("/v1/friend/finderStranger", this::findStranger);
        return this;
    }

    /** Whom the app server's login (/v1/user/login) made of each authCookie: one player is one player everywhere. */
    private final List<Map<String, JsonObject>> logins = new CopyOnWriteArrayList<>();

    public Person person(String authCookie) {
        return people.computeIfAbsent(authCookie == null || authCookie.isEmpty() ? "guest" : authCookie, k -> {
            Person p = new Person();
            p.wallet = lottery.player(k);
            for (Map<String, JsonObject> users : logins) {
                if (users.containsKey(k)) {
                    p.user = users.get(k);
                    p.colaId = users.get(k).get("colaId").getAsString();
                    p.nickName = users.get(k).get("nickName").getAsString();
                    p.passportId = users.get(k).get("passportId").getAsString();
                }
            }
            return p;
        });
    }

    public Person byColaId(String colaId) {
        for (Person p : people.values()) if (p.colaId.equals(colaId)) return p;
        return null;
    }

    private Person me(AppApiServer.Request r) {
        return person(r.param("authCookie"));
    }

    /** Adds a chat session with someone to this person's list, as the chat server keeps it. */
    public Map<String, Object> addSession(Person owner, Person other, long chatRoomId, String text, int unread, long time) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("chatRoomId", chatRoomId);
        s.put("msgId", ids.incrementAndGet());
        s.put("from", Long.parseLong(other.colaId));
        s.put("to", Long.parseLong(owner.colaId));
        s.put("nickName", other.nickName);
        s.put("userIcon", "");
        s.put("sex", other.sex);
        s.put("itype", "1");
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("content", text);
        s.put("msgContent", content);
        s.put("msgAddTime", time);
        s.put("msgCount", unread);
        s.put("storeId", ids.incrementAndGet());
        s.put("chatRoomType", 0);
        owner.sessions.add(s);
        return s;
    }

    /** A friend request from one person to another, as addUserFriend stores it. */
    public Request addRequest(Person from, Person to, int sourceType) {
        Request q = new Request(ids.incrementAndGet(), from.colaId, to.colaId, sourceType, System.currentTimeMillis());
        requests.add(q);
        return q;
    }

    /** The person's profile as the login's user store keeps it (when logged in), with what the friends part keeps. */
    private static Map<String, Object> userJson(Person p) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("colaId", p.colaId);
        u.put("passportId", p.passportId);
        u.put("nickName", p.nickName);
        u.put("userIcon", "");
        u.put("sex", p.sex);
        u.put("online", p.online);
        u.put("city", p.city);
        for (String key : new String[]{"nickName", "userIcon", "sex", "city", "birthday"}) {
            if (p.user != null && p.user.has(key)) u.put(key, p.user.get(key));
        }
        // The age and constellation of the saved birthday, by the app's own rules (none saved: none sent).
        if (p.user != null && p.user.has("birthday") && !p.user.get("birthday").isJsonNull()) {
            u.put("age", DateExtensionsKt.toAge(p.user.get("birthday").getAsString()));
            u.put("constellation", DateExtensionsKt.toConstellation(p.user.get("birthday").getAsString()));
        }
        u.put("userLevel", p.userLevel);
        u.put("userExp", p.userExp);
        u.put("totalExpForUserLevel", 100);
        u.put("goldNum", p.wallet.goldNum);
        int flowers = 0;
        for (int n : p.flowers.values()) flowers += n;
        u.put("acceptGiftCount", flowers);
        return u;
    }

    /** 0 not friends, 1 asked by me, 2 asked by them, 3 friends. */
    private int status(Person me, Person other) {
        if (me.friends.contains(other.colaId)) return 3;
        for (Request q : requests) {
            if (q.status != 1) continue;
            if (q.from.equals(me.colaId) && q.to.equals(other.colaId)) return 1;
            if (q.from.equals(other.colaId) && q.to.equals(me.colaId)) return 2;
        }
        return 0;
    }

    /** Zeroes the unread count of each "room:storeId" named in "{7:2, 11:5}". */
    private AppApiServer.Reply clearNotRead(AppApiServer.Request r) {
        String map = r.param("chatRoomIdStoreIdMap");
        if (map == null) return AppApiServer.error("E00001", "chatRoomIdStoreIdMap is missing");
        Person me = me(r);
        String inner = map.trim().replaceAll("^\\{|\\}$", "");
        for (String key : inner.split(",")) {
            key = key.trim();
            if (key.isEmpty()) continue;
            me.clearedKeys.add(key);
            String room = key.split(":")[0];
            for (Map<String, Object> s : me.sessions) {
                if (String.valueOf(s.get("chatRoomId")).equals(room)) s.put("msgCount", 0);
            }
        }
        return AppApiServer.ok(true);
    }

    private AppApiServer.Reply friends(AppApiServer.Request r) {
        Person me = me(r);
        int page = parse(r.param("page"), 1);
        int size = parse(r.param("pageSize"), 20);
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> ids = new ArrayList<>(me.friends);
        for (int i = (page - 1) * size; i >= 0 && i < ids.size() && out.size() < size; i++) {
            Person f = byColaId(ids.get(i));
            if (f != null) out.add(userJson(f));
        }
        return AppApiServer.ok(out);
    }

    private AppApiServer.Reply addFriend(AppApiServer.Request r) {
        Person me = me(r);
        Person other = byColaId(r.param("friendColaId"));
        if (other == null) return AppApiServer.error("E00001", "no such user");
        if (status(me, other) == 0) addRequest(me, other, parse(r.param("sourceType"), 0));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("friendColaId", other.colaId);
        data.put("friendStatus", status(me, other));
        return AppApiServer.ok(data);
    }

    /** Accepts the waiting request from friendColaId: both become friends. */
    private AppApiServer.Reply acceptFriend(AppApiServer.Request r) {
        Person me = me(r);
        Person other = byColaId(r.param("friendColaId"));
        if (other == null) return AppApiServer.error("E00001", "no such user");
        Request found = null;
        for (Request q : requests) if (q.from.equals(other.colaId) && q.to.equals(me.colaId)) found = q;
        if (found == null) {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("applyStatusMsg", "已失效");
            return AppApiServer.error("E02041", "该请求已失效", status);
        }
        found.status = 2;
        if (!me.friends.contains(other.colaId)) me.friends.add(other.colaId);
        if (!other.friends.contains(me.colaId)) other.friends.add(me.colaId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("friendColaId", other.colaId);
        data.put("chatRoomId", ids.incrementAndGet());
        data.put("applyStatusMsg", "已添加");
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply isFriend(AppApiServer.Request r) {
        Person other = byColaId(r.param("friendColaId"));
        if (other == null) return AppApiServer.error("E00001", "no such user");
        Map<String, Object> rel = new LinkedHashMap<>();
        rel.put("friendStatus", status(me(r), other));
        rel.put("sourceType", 1);
        return AppApiServer.ok(rel);
    }

    /** The people whose phone is among the comma-separated phoneNums, with the caller's relation to each. */
    private AppApiServer.Reply contactFriends(AppApiServer.Request r) {
        Person me = me(r);
        String nums = r.param("phoneNums");
        List<Map<String, Object>> out = new ArrayList<>();
        if (nums != null) {
            for (String num : nums.split(",")) {
                String n = num.trim();
                if (n.isEmpty()) continue;
                for (Person p : people.values()) {
                    if (p != me && n.equals(p.phone)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("colaId", Long.parseLong(p.colaId));
                        item.put("friendStatus", status(me, p));
                        item.put("nickName", p.nickName);
                        item.put("phone", p.phone);
                        item.put("userIcon", "");
                        item.put("isOnline", p.online == 1);
                        out.add(item);
                    }
                }
            }
        }
        return AppApiServer.ok(out);
    }

    /** The requests sent to the caller, newest first, one page. */
    private AppApiServer.Reply requestList(AppApiServer.Request r) {
        Person me = me(r);
        int page = parse(r.param("page"), 1);
        int size = parse(r.param("pageSize"), 20);
        List<Request> mine = new ArrayList<>();
        for (Request q : requests) if (q.to.equals(me.colaId)) mine.add(0, q);
        List<Map<String, Object>> list = new ArrayList<>();
        int start = (page - 1) * size;
        for (int i = Math.max(start, 0); i < mine.size() && list.size() < size; i++) {
            Request q = mine.get(i);
            Person from = byColaId(q.from);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msgId", q.msgId);
            m.put("applyColaId", Long.parseLong(q.from));
            m.put("acceptColaId", Long.parseLong(q.to));
            m.put("applyStatus", q.status);
            m.put("addTime", q.addTime);
            m.put("nickName", from != null ? from.nickName : "");
            m.put("userIcon", "");
            m.put("content", "");
            m.put("sex", from != null ? from.sex : 0);
            m.put("businessType", 3);
            m.put("sourceType", q.sourceType);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgList", list);
        data.put("hasNext", start + size < mine.size());
        return AppApiServer.ok(data);
    }

    /** People whose colaId is the keyword or whose nickname holds it. */
    private AppApiServer.Reply search(AppApiServer.Request r) {
        String key = r.param("keyWords");
        searches.add(key == null ? "" : key);
        if (key == null || key.isEmpty()) return AppApiServer.error("E00001", "keyWords is empty");
        Person me = me(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Person p : people.values()) {
            if (p == me || p.colaId.isEmpty()) continue;
            if (p.colaId.equals(key) || p.nickName.contains(key)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("colaId", Long.parseLong(p.colaId));
                item.put("nickName", p.nickName);
                item.put("userIcon", "");
                item.put("isOnline", p.online);
                item.put("sex", p.sex);
                item.put("friendStatus", status(me, p));
                list.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", list.size());
        data.put("list", list);
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply findStranger(AppApiServer.Request r) {
        Person me = me(r);
        if (me.colaId.isEmpty()) return AppApiServer.error("E02002", "未登录");
        seekStranger(me);
        return AppApiServer.ok(true);
    }

    /** Pairs p with the longest-waiting seeker who is not p's friend, or keeps p waiting. */
    private void seekStranger(Person p) {
        Person other = null;
        synchronized (strangerSeekers) {
            for (String id : strangerSeekers) {
                if (!id.equals(p.colaId) && !p.friends.contains(id)) {
                    other = byColaId(id);
                    break;
                }
            }
            if (other == null) {
                if (!strangerSeekers.contains(p.colaId)) strangerSeekers.add(p.colaId);
                return;
            }
            strangerSeekers.remove(other.colaId);
        }
        long chatRoomId = ids.incrementAndGet();
        pairs.put(String.valueOf(chatRoomId), List.of(p.colaId, other.colaId));
        for (StrangerListener l : strangerListeners) {
            l.found(p, other, chatRoomId);
            l.found(other, p, chatRoomId);
        }
    }

    /** A user's profile; one's own (no queryColaId) only with a live sign-in. */
    private AppApiServer.Reply userInfo(AppApiServer server, AppApiServer.Request r) {
        String id = r.param("queryColaId");
        if ((id == null || id.isEmpty()) && !server.signedIn(r)) return AppApiServer.error("E02002", "未登录");
        Person p = id == null || id.isEmpty() ? me(r) : byColaId(id);
        if (p == null) return AppApiServer.error("E00001", "no such user");
        return AppApiServer.ok(userJson(p));
    }

    private AppApiServer.Reply multiUserInfo(AppApiServer.Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        String ids = r.param("colaIds");
        if (ids != null) {
            for (String id : ids.split(",")) {
                Person p = byColaId(id.trim());
                if (p != null) out.add(userJson(p));
            }
        }
        return AppApiServer.ok(out);
    }

    /** Makes a group of the caller and the comma-separated chatRoomMembers, named after the first four. */
    private AppApiServer.Reply createGroup(AppApiServer.Request r) {
        Person me = me(r);
        List<String> members = new ArrayList<>();
        members.add(me.colaId);
        String list = r.param("chatRoomMembers");
        if (list != null) for (String id : list.split(",")) if (!id.trim().isEmpty() && !members.contains(id.trim())) members.add(id.trim());
        if (members.size() < 3) return AppApiServer.error("E03001", "a group needs at least three members");
        List<String> names = new ArrayList<>();
        for (String id : members) {
            Person p = byColaId(id);
            if (p == null) return AppApiServer.error("E00001", "no such user " + id);
            if (names.size() < 4) names.add(p.nickName);
        }
        Group g = new Group(String.valueOf(ids.incrementAndGet()), String.join("、", names));
        g.members.addAll(members);
        groups.put(g.chatRoomId, g);
        // The group's first notice (businessType 10, groupMsgType 2: the members invited) lists it in each member's sessions.
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("businessType", 10);
        notice.put("groupMsgType", "2");
        notice.put("colaId", me.colaId);
        notice.put("colaIds", members.subList(1, members.size()));
        notice.put("groupMsg", names.get(0) + "邀请" + String.join("、", names.subList(1, names.size())) + "加入了群聊");
        for (String id : members) {
            Map<String, Object> s = addSession(byColaId(id), me, Long.parseLong(g.chatRoomId), "", 0, System.currentTimeMillis());
            s.put("itype", "custom");
            s.put("msgContent", notice);
            s.put("chatRoomName", g.name);
            s.put("chatRoomType", 1);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chatRoomId", g.chatRoomId);
        data.put("chatRoomName", g.name);
        data.put("chatRoomMembers", g.members);
        return AppApiServer.ok(data);
    }

    private Group memberGroup(AppApiServer.Request r) {
        Group g = groups.get(String.valueOf(r.param("chatRoomId")));
        return g != null && g.members.contains(me(r).colaId) ? g : null;
    }

    private AppApiServer.Reply addMembers(AppApiServer.Request r) {
        Group g = memberGroup(r);
        if (g == null) return AppApiServer.error("E03002", "not a member of this group");
        String list = r.param("chatRoomMembers");
        if (list != null) for (String id : list.split(",")) {
            String c = id.trim();
            if (!c.isEmpty() && byColaId(c) != null && !g.members.contains(c)) g.members.add(c);
        }
        return AppApiServer.ok(g.members);
    }

    /** The caller leaves the group and has no session of it any more. */
    private AppApiServer.Reply quitGroup(AppApiServer.Request r) {
        Group g = memberGroup(r);
        if (g == null) return AppApiServer.error("E03002", "not a member of this group");
        g.members.remove(me(r).colaId);
        me(r).sessions.removeIf(s -> String.valueOf(s.get("chatRoomId")).equals(g.chatRoomId));
        return AppApiServer.ok(true);
    }

    private AppApiServer.Reply groupMembers(AppApiServer.Request r) {
        Group g = memberGroup(r);
        if (g == null) return AppApiServer.error("E03002", "not a member of this group");
        return AppApiServer.ok(g.members);
    }

    private AppApiServer.Reply groupInfos(AppApiServer.Request r) {
        Person me = me(r);
        List<Map<String, Object>> out = new ArrayList<>();
        String list = r.param("chatRoomIds");
        if (list != null) for (String id : list.split(",")) {
            Group g = groups.get(id.trim());
            if (g == null || !g.members.contains(me.colaId)) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("chatRoomName", g.name);
            info.put("chatRoomId", g.chatRoomId);
            info.put("notDisturb", g.notDisturb.getOrDefault(me.colaId, 0));
            info.put("colaIds", g.members);
            out.add(info);
        }
        return AppApiServer.ok(out);
    }

    private AppApiServer.Reply renameGroup(AppApiServer.Request r) {
        Group g = memberGroup(r);
        if (g == null) return AppApiServer.error("E03002", "not a member of this group");
        String name = r.param("chatRoomName");
        if (name == null || name.trim().isEmpty()) return AppApiServer.error("E00001", "chatRoomName is empty");
        g.name = name;
        return AppApiServer.ok(true);
    }

    private AppApiServer.Reply notDisturb(AppApiServer.Request r) {
        Group g = memberGroup(r);
        if (g == null) return AppApiServer.error("E03002", "not a member of this group");
        g.notDisturb.put(me(r).colaId, parse(r.param("notDisturbType"), 0));
        return AppApiServer.ok(true);
    }

    private AppApiServer.Reply medals(AppApiServer.Request r) {
        Person p = byColaId(r.param("searchColaId"));
        if (p == null) return AppApiServer.error("E00001", "no such user");
        return AppApiServer.ok(AppApiServer.medalList(p.badges));
    }

    /** One page (all of them) of the user's medal traces, with the flowers and praises each got. */
    private AppApiServer.Reply traces(AppApiServer.Request r) {
        Person p = byColaId(r.param("searchColaId"));
        if (p == null) return AppApiServer.error("E00001", "no such user");
        Person viewer = me(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<Integer, String> e : p.traces.entrySet()) {
            Map<String, Object> t = new LinkedHashMap<>();
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("title", e.getValue());
            content.put("document", "");
            content.put("icon", "");
            t.put("content", content);
            t.put("flowerNum", p.flowers.getOrDefault(e.getKey(), 0));
            t.put("praiseNum", p.praises.getOrDefault(e.getKey(), 0));
            String mine = e.getKey() + ":" + (viewer == null ? "" : viewer.colaId);
            t.put("isSendFlower", p.flowersFrom.contains(mine) ? 1 : 0);
            t.put("isPraise", p.praisedBy.contains(mine) ? 1 : 0);
            t.put("gainTime1", "12-01");
            t.put("gainTime2", "10:00");
            t.put("gainYear", "2026");
            t.put("traceId", e.getKey());
            t.put("traceType", 1);
            items.add(t);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("colaId", Integer.parseInt(p.colaId));
        user.put("nickName", p.nickName);
        user.put("icon", "");
        user.put("sex", p.sex);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("last", true);
        data.put("pageNo", parse(r.param("pageNo"), 1));
        data.put("userInfo", user);
        data.put("traceItems", items);
        return AppApiServer.ok(data);
    }

    private AppApiServer.Reply gameRecords(AppApiServer.Request r) {
        String id = r.param("queryColaId");
        Person p = id == null || id.isEmpty() ? me(r) : byColaId(id);
        if (p == null) return AppApiServer.error("E00001", "no such user");
        List<Map<String, Object>> list = new ArrayList<>();
        int gameId = 1;
        for (Map.Entry<String, String> e : p.gameLevels.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("gameId", gameId++);
            g.put("gameName", e.getKey());
            g.put("gameLevelName", e.getValue());
            g.put("gameLevelIcon", "");
            g.put("gameSquareIcon", "");
            g.put("gameExp", 0);
            g.put("gameRank", gameId);
            g.put("gameScore", 0);
            g.put("gameStar", 1);
            g.put("gameType", 1);
            list.add(g);
        }
        return AppApiServer.ok(list);
    }

    /** giftId 1: a flower on the receiver's trace sceneParam, 10 gold from the sender; giftId 2: a praise (isCancel 1 takes it back). */
    private AppApiServer.Reply sendGift(AppApiServer.Request r) {
        Person me = me(r);
        Person to = byColaId(r.param("toColaId"));
        if (to == null) return AppApiServer.error("E00001", "no such user");
        int traceId = parse(r.param("sceneParam"), 0);
        if (!to.traces.containsKey(traceId)) return AppApiServer.error("E00001", "no such trace");
        int giftId = parse(r.param("giftId"), 0);
        if (giftId == 1) {
            if (me.wallet.goldNum < 10) return AppApiServer.error("E02003", "gold not enough");
            me.wallet.goldNum -= 10;
            to.flowers.merge(traceId, 1, Integer::sum);
            to.flowersFrom.add(traceId + ":" + me.colaId);
        } else if (giftId == 2) {
            boolean cancel = "1".equals(r.param("isCancel"));
            to.praises.merge(traceId, cancel ? -1 : 1, Integer::sum);
            if (cancel) to.praisedBy.remove(traceId + ":" + me.colaId); else to.praisedBy.add(traceId + ":" + me.colaId);
        } else {
            return AppApiServer.error("E00001", "no such gift");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goldNum", me.wallet.goldNum);
        return AppApiServer.ok(data);
    }

    /** The ranking of gameId, and the caller's own entry in it (no rank when the caller is not ranked). */
    private AppApiServer.Reply singleGameRank(AppApiServer.Request r) {
        Person me = me(r);
        Map<String, String> ranking = gameRanks.getOrDefault(parse(r.param("gameId"), 0), new LinkedHashMap<>());
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> self = rankJson(me, "", "");
        for (Map.Entry<String, String> e : ranking.entrySet()) {
            Person p = byColaId(e.getKey());
            if (p == null) continue;
            Map<String, Object> entry = rankJson(p, String.valueOf(list.size() + 1), e.getValue());
            list.add(entry);
            if (p == me) self = entry;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("description", "");
        data.put("rankLists", list);
        data.put("selfRankInfo", self);
        return AppApiServer.ok(data);
    }

    private static Map<String, Object> rankJson(Person p, String rank, String levelName) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("colaId", Long.parseLong(p.colaId));
        user.put("nickName", p.nickName);
        user.put("userIcon", "");
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("gameLevelName", levelName);
        game.put("gameLevelIcon", "");
        game.put("gameStar", 1);
        game.put("gameType", "1");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("rank", rank);
        entry.put("userInfo", user);
        entry.put("gameInfo", game);
        return entry;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
