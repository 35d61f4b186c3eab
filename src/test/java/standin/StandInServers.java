// Test rule: starts the app API stand-in (stubs/standin/AppApiServer) on 127.0.0.1 where the app's own
// hosts point during tests (-Djdk.net.hosts.file=stubs/hosts): https on 443 with the certificate that
// build/standin-tls.sh makes (-Dstandin.keystore; the test JVM trusts it via -Djavax.net.ssl.trustStore),
// and the same routes over http on 80 for the hosts the code names with http://.
// whole() is the start's back end (README start): besides those, every route set the program calls, the IM
// connector, the game socket (TCP 2080, KCP 2081), the conference server with its token side (3001) and the CDN.
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.rules.ExternalResource;

public final class StandInServers extends ExternalResource {

    public final AppApiServer https = new AppApiServer();
    public final AppApiServer http = new AppApiServer();
    /** The team rooms both servers keep. */
    public final GameModeRoutes gameModeRoutes = new GameModeRoutes();
    /** The game catalogue and the players' gold lottery both servers serve. */
    public final GameRoutes games = new GameRoutes();
    public final LotteryRoutes lottery = new LotteryRoutes();
    /** The adventures both servers keep, played in the games of the catalogue. */
    public final AdventureRoutes adventures = new AdventureRoutes(games);
    /** The super competitions and the competition rooms' pages both servers serve. */
    public final CompetitionRoutes competition = new CompetitionRoutes(lottery);

    /** True for the start's whole back end ({@link #whole()}); the rest below are null otherwise. */
    public final boolean whole;
    public final FriendRoutes friends;
    public final ChatRoutes chat;
    public final MatchRoutes match;
    public final MissionRoutes missions;
    public final VipRoutes vip;
    public final PrizeRoutes prizes;
    public final UpdateRoutes update;
    public final GameInviteRoutes invites;
    public final GameResultRoutes results;
    public final PushRoutes push;
    public final KeplerRoutes kepler;
    public final ImServer im;
    public final GameSocketServer gameSocket;
    public final ConferenceServer conference;
    public final DownloadFileServer cdn;

    public StandInServers() {
        this(false);
    }

    private StandInServers(boolean whole) {
        this.whole = whole;
        friends = whole ? new FriendRoutes(lottery) : null;
        chat = whole ? new ChatRoutes(friends) : null;
        match = whole ? new MatchRoutes(https) : null;
        missions = whole ? new MissionRoutes(lottery) : null;
        vip = whole ? new VipRoutes() : null;
        prizes = whole ? new PrizeRoutes() : null;
        update = whole ? new UpdateRoutes() : null;
        invites = whole ? new GameInviteRoutes(friends) : null;
        results = whole ? new GameResultRoutes(friends) : null;
        push = whole ? new PushRoutes() : null;
        kepler = whole ? new KeplerRoutes() : null;
        im = whole ? new ImServer() : null;
        gameSocket = whole ? new GameSocketServer() : null;
        conference = whole ? new ConferenceServer() : null;
        cdn = whole ? new DownloadFileServer() : null;
    }

    /** The start's back end: every stand-in the program talks to (README start). */
    public static StandInServers whole() {
        return new StandInServers(true);
    }

    @Override
    protected void before() throws Throwable {
        dropPooledConnections();
        for (AppApiServer server : new AppApiServer[]{https, http}) {
            PassportStandIn.install(server);
            games.install(server);
            lottery.install(server);
            adventures.install(server);
            competition.install(server);
            gameModeRoutes.install(server);
            if (whole) {
                friends.install(server);
                chat.install(server);
                match.install(server);
                missions.install(server);
                vip.install(server);
                prizes.install(server);
                update.install(server);
                invites.install(server);
                results.install(server);
                push.install(server);
                kepler.install(server);
            }
        }
        https.start(443, sslContext());
        http.start(80, null);
        if (whole) {
            im.start().installHttp(https);
            gameSocket.start(2080).startKcp(2081);
            // One server: a lottery draw's prize reaches the player over the game socket,
            lottery.onDraw((colaId, notice) -> gameSocket.push(Long.parseLong(colaId), "IGGoldLotteryResultNotify", notice, 0L, 0, 10));
            // a competition's last inning settled on the game socket keeps its final ranking for the ranking page,
            gameSocket.onCompetitionEnded((room, ranked) -> competition.competitionEnded(room.getCptRoomId(), room.getScreeningId(),
                    ranked.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList())));
            // and a room the match makes starts with the game socket's start notice to its players.
            match.onRoomMade(room -> room.colaIds.forEach(id -> gameSocket.push(Long.parseLong(id), "IGGameStartNotify", "", room.roomId, room.gameId, 10)));
            // A room's game that ended was played for the adventures its players were matched for.
            match.onGameEnded(room -> room.adventureIds.values().forEach(id -> adventures.played(Integer.parseInt(id), room.gameId)));
            // Each player of a room whose game ended gets the game socket's result notice, with their own result.
            match.onGameEnded(room -> match.results.get(room.roomId).forEach(r -> gameSocket.push(Long.parseLong(String.valueOf(r.get("colaId"))),
                    "IGResultNotify", new com.google.gson.Gson().toJson(java.util.Map.of("win", r.get("winnerOrLoser"))), room.roomId, room.gameId, 10)));
            // A player's gold is the app server's: a competition room's seat pays its entry from it; a flower sent from a seat
            // is told to every seat of its room.
            paysFrom(gameSocket);
            competition.onGift((cptRoomId, notice) -> java.util.Optional.ofNullable(gameSocket.getCptRooms().get(cptRoomId)).ifPresent(room ->
                    room.getSeats().values().forEach(id -> gameSocket.push(id, "CompSendGiftNotify", notice, 0L, 0, 10))));
            // A stranger the friend server pairs a player with reaches them as the game socket's notice, with their chat room.
            friends.onStrangerFound((to, stranger, room) -> gameSocket.push(Long.parseLong(to.colaId), "StrangerFoundNotify",
                    new com.google.gson.Gson().toJson(java.util.Map.of("colaId", Long.parseLong(stranger.colaId),
                            "nickName", stranger.nickName, "icon", "", "chatRoomId", room)), 0L, 0, 10));
            // A team its master started on the game socket plays in a room the game server makes for its members.
            gameSocket.onTeamStart(team -> {
                match.teamRoom(team.getGameId(), team.getMembers().stream().sorted(java.util.Comparator.comparingInt(m -> m.getSeat()))
                        .map(m -> String.valueOf(m.getColaId())).collect(java.util.stream.Collectors.toList()));
                return kotlin.Unit.INSTANCE;
            });
            // A message the chat server posts in a room reaches its player over the IM connector.
            chat.onPush((message, to, body) -> im.pushMessage("p" + message.from, to, 0, message.itype, body));
            conference.start();
            conference.startTokenService(3001);
            cdn.start();
        }
    }

    @Override
    protected void after() {
        if (whole) {
            cdn.stop();
            conference.stop();
            gameSocket.stop();
            im.stop();
        }
        https.stop();
        http.stop();
        dropPooledConnections();
    }

    /**
     * The app's HTTP client (HttpRequest.SHARED_CLIENT) keeps its connections for the test JVM's life while each test
     * starts the servers anew, and a request that may not retry fails on a connection a former test's server closed:
     * they are let go before and after each test.
     */
    private static void dropPooledConnections() {
        try {
            Field client = com.velreren.net.core.HttpRequest.class.getDeclaredField("SHARED_CLIENT");
            client.setAccessible(true);
            ((okhttp3.OkHttpClient) client.get(null)).connectionPool().evictAll();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A game socket's competition rooms take gold from the one the app server keeps for each player (the gold lottery's,
     * by the authCookie its login made the colaId with), and ask the entry the competition's home shows.
     */
    public GameSocketServer paysFrom(GameSocketServer socket) {
        socket.setGold(colaId -> https.users.entrySet().stream().filter(e -> String.valueOf(colaId).equals(e.getValue().get("colaId").getAsString()))
                .findFirst().map(e -> lottery.player(e.getKey())).orElse(null));
        socket.setEntryGold(() -> competition.entryGold);
        return socket;
    }

    /** Stops the https server, so calls to it fail to connect (the phone is offline). */
    public void goOffline() {
        https.stop();
    }

    public void goOnline() throws Exception {
        https.start(443, sslContext());
    }

    static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null) {
            throw new IllegalStateException("-Dstandin.keystore is not set (surefire's argLine sets it)");
        }
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
