// Stand-in for the game socket server (TCP 2080 and KCP/UDP 2081 in the app): speaks the framing of
// com.iqiyi.cola.socketsdk.codec and the socketsdk protobuf messages, on the loopback interface only.
package standin

import com.iqiyi.cola.socketsdk.codec.Packet
import com.iqiyi.cola.socketsdk.codec.PacketDecoder
import com.iqiyi.cola.socketsdk.codec.PacketEncoder
import com.iqiyi.cola.socketsdk.protobuf.BaseMsg
import com.iqiyi.cola.socketsdk.protobuf.FastConnRes
import com.iqiyi.cola.socketsdk.protobuf.GameSyncReq
import com.iqiyi.cola.socketsdk.protobuf.GameSyncRes
import com.iqiyi.cola.socketsdk.protobuf.HandShakeRes
import com.iqiyi.cola.socketsdk.protobuf.ResMsg
import com.iqiyi.cola.socketsdk.protobuf.SwitchChannelReq
import io.jpower.kcp.netty.UkcpChannelOption
import io.jpower.kcp.netty.UkcpServerChannel
import io.netty.bootstrap.ServerBootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.DelimiterBasedFrameDecoder
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Answers what the client sends, from what it was sent and from state in memory:
 * - 1 handshake: a new 32-character session id in the header, HandShakeRes in the body;
 * - 2 heartbeat: echoed back;
 * - 3 fast connect: FastConnRes for a known session, otherwise 101 (reconnect, so the client shakes
 *   hands again);
 * - 5 channel switch: 200 with A00000;
 * - any other command carries a GameSyncReq: 200 with A00000 to the sender, and the message goes
 *   as GameSyncRes (command 10) to every other client in the same room.
 * - the team hall's commands (MTEnterTeam, IGTMRoleChangeReq, IGTMReadyReq, MTTeamStart, MTReturnTeam,
 *   MTLeaveTeam; JSON content) work on team rooms kept here (4 seats, numbered 1..4, each starting with the role
 *   of its number; the first member is the master and counts as ready): the sender gets the answer under the same cmd (command 10, the
 *   room as NBaseResp JSON), and the room's other members (or all, for role and ready changes) get the
 *   room in the matching notice (IGTMAddNotify, IGTMRoleChangeNotify, IGTMReadyNotify, IGTMLeaveNotify,
 *   IGTMMatchNotify once the master starts a team that is all ready).
 * Sessions are keyed by the uid each packet carries in its header; a client's pushes and relayed messages
 * go over its TCP connection, or over its KCP one while it has switched there (command 5 with 2).
 */
class GameSocketServer(
    /** 1 keeps the clients on TCP (the handshake's fixedChannel); 0 lets them prefer KCP. */
    private val fixedChannel: Int = 1,
    private val heartbeatIntervalSeconds: Int = 30
) {
    private val boss = NioEventLoopGroup(1)
    private val workers = NioEventLoopGroup(2)
    private var serverChannel: Channel? = null
    private val kcpGroup = NioEventLoopGroup(1)
    private var kcpChannel: Channel? = null
    /** kcp-netty's server channel, closing, iterates its children while each close removes one (a
     * ConcurrentModificationException that left the ports bound), so stop closes them first. */
    private val kcpChildren: MutableSet<Channel> = ConcurrentHashMap.newKeySet()

    /** The same pipeline as the client's: framer, packet codec, then the handler. */
    private val initializer = object : ChannelInitializer<Channel>() {
        override fun initChannel(ch: Channel) {
            if (ch.parent() is UkcpServerChannel) kcpChildren.add(ch)
            ch.pipeline()
                .addLast("framer", DelimiterBasedFrameDecoder(10320, true, Unpooled.copiedBuffer("0x07".toByteArray())))
                .addLast("decoder", PacketDecoder())
                .addLast("encoder", PacketEncoder())
                .addLast("handler", Handler())
        }
    }

    private val sessions = ConcurrentHashMap<String, Long>()
    private val channelsByUid = ConcurrentHashMap<Long, Channel>()
    /** Each client's KCP channel, from its KCP handshake or fast connect. */
    private val kcpByUid = ConcurrentHashMap<Long, Channel>()
    private val roomMembers = ConcurrentHashMap<Long, MutableSet<Long>>()

    /** Every game message received, in order, for the host to read. */
    val received: MutableList<GameSyncReq.Msg> = CopyOnWriteArrayList()

    /** How many handshakes, fast connects and heartbeats arrived (on TCP and KCP together). */
    val handshakes = AtomicInteger()
    val fastConnects = AtomicInteger()
    val heartbeats = AtomicInteger()

    /** The channels the clients asked for with command 5 (1 TCP, 2 KCP), in order. */
    val channelSwitches: MutableList<Int> = CopyOnWriteArrayList()

    /** A member of a team room, as TeamMemberInfo reads it; each seat starts with the role of its number. */
    class TeamMember(val colaId: Long, var seat: Int, var isMaster: Boolean) {
        var roleId = seat
        var status = if (isMaster) 1 else 0
        val initTime = System.currentTimeMillis()
    }

    class TeamRoom(val teamRoomId: Long, val gameId: Int) {
        val members: MutableList<TeamMember> = CopyOnWriteArrayList()
    }

    /** The team rooms, by teamRoomId. */
    val teamRooms = ConcurrentHashMap<Long, TeamRoom>()
    private val teamRoomIds = AtomicLong(7000)
    /** Nicknames the member lists show, by colaId ("user<colaId>" for others). */
    val nickNames = ConcurrentHashMap<Long, String>()
    private val teamStartListeners: MutableList<(TeamRoom) -> Unit> = CopyOnWriteArrayList()
    private val gson = Gson()

    /** Told of each team whose master started it, after its members got IGTMMatchNotify. */
    fun onTeamStart(listener: (TeamRoom) -> Unit) {
        teamStartListeners.add(listener)
    }

    /** A team command from a player on another phone (no connection here), handled as its packet would be. */
    fun teamCommandFrom(uid: Long, gameId: Int, cmd: String, content: String) {
        synchronized(teamRooms) { team(uid, gameId, cmd, content, 0) }
    }

    val port: Int
        get() = (serverChannel?.localAddress() as InetSocketAddress).port

    /** Binds the loopback interface; port 0 picks a free port. */
    fun start(port: Int = 2080): GameSocketServer {
        serverChannel = ServerBootstrap()
            .group(boss, workers)
            .channel(NioServerSocketChannel::class.java)
            .childHandler(initializer)
            .bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
            .sync()
            .channel()
        return this
    }

    /** KCP over UDP on the loopback interface; the conversation id follows the client's. */
    fun startKcp(port: Int = 2081): GameSocketServer {
        // kcp-netty's own UkcpServerBootstrap reads a field netty 4.1.141 made private, so the
        // plain ServerBootstrap binds the KCP server channel, on one event loop for parent and
        // children alike.
        kcpChannel = ServerBootstrap()
            .group(kcpGroup, kcpGroup)
            .channel(UkcpServerChannel::class.java)
            .childHandler(initializer)
            .childOption(UkcpChannelOption.UKCP_NODELAY, true)
            .childOption(UkcpChannelOption.UKCP_INTERVAL, 10)
            .childOption(UkcpChannelOption.UKCP_FAST_RESEND, 2)
            .childOption(UkcpChannelOption.UKCP_NOCWND, true)
            .childOption(UkcpChannelOption.UKCP_MTU, 512)
            .childOption(UkcpChannelOption.UKCP_AUTO_SET_CONV, true)
            .bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
            .sync()
            .channel()
        return this
    }

    fun stop() {
        kcpChildren.forEach { it.close().awaitUninterruptibly() }
        kcpChannel?.close()?.sync()
        kcpGroup.shutdownGracefully()
        serverChannel?.close()?.sync()
        boss.shutdownGracefully()
        workers.shutdownGracefully()
    }

    /** Whether a client with this uid (its colaId) has a live connection. */
    fun isConnected(uid: Long): Boolean = channelsByUid[uid]?.isActive == true

    /** Pushes a server notice (for example IGGameStartNotify) to one client. */
    fun push(uid: Long, cmd: String, content: String, roomId: Long = 0, gameId: Int = 0, command: Int = 10): Boolean {
        val channel = channelsByUid[uid] ?: return false
        if (roomId != 0L) {
            roomMembers.getOrPut(roomId) { ConcurrentHashMap.newKeySet() }.add(uid)
        }
        channel.writeAndFlush(syncPacket(command, gameId, content, cmd, roomId, sessionOf(uid)))
        return true
    }

    /** Drops a client's connection, as a network loss would. */
    fun disconnect(uid: Long) {
        channelsByUid[uid]?.close()
    }

    private fun sessionOf(uid: Long): String = sessions.entries.firstOrNull { it.value == uid }?.key ?: ""

    /** The header's payload field is exactly 32 bytes. */
    private fun header(session: String): String = session.padEnd(32, '\u0000').take(32)

    private fun syncPacket(command: Int, gameId: Int, content: String, cmd: String, roomId: Long, session: String) =
        Packet(command).apply {
            payload = header(session)
            data = GameSyncRes.Msg.newBuilder()
                .setGameId(gameId).setContent(content).setCmd(cmd).setRoomId(roomId)
                .build().toByteArray()
        }

    private fun reply(request: Packet, command: Int, session: String, body: ByteArray) =
        Packet(command).apply {
            seqId = request.seqId
            flags = request.flags
            payload = header(session)
            data = body
        }

    private fun ok(): ByteArray = ResMsg.Msg.newBuilder().setCode("A00000").setMsg("ok").build().toByteArray()

    // ---- Competition rooms (Cpt*/Comp* commands): seats kept per room, notices relayed to its members ----

    /** A player as the room server shows them on a seat. */
    class CptPlayer(val colaId: Long, val nickName: String, val passportId: Long = colaId, var cost: Int = 0)

    /** One competition room: seat (1..6) to colaId, and each member's voice state. */
    class CptRoom(val cptRoomId: Long, val gameIds: List<Int>, val topTitle: String) {
        val seats = ConcurrentHashMap<Int, Long>()
        val mcuStates = ConcurrentHashMap<Long, Int>()
        var inning = 1
        var countDownSeconds = 0
        /** The screening (the competition as a whole) the rooms' results are settled under. */
        val screeningId = cptRoomId * 10
        /** Gold the next room costs; seconds the result dialog and the final ranking wait. */
        var nextGoldCount = 20
        var settleCdSeconds = 0L
        var nextRoomSeconds = 30L
    }

    /** Known players by colaId (others show under their id). */
    val cptPlayers = ConcurrentHashMap<Long, CptPlayer>()
    /** Rooms by cptRoomId; CptReadyReq opens rooms for these games. */
    val cptRooms = ConcurrentHashMap<Long, CptRoom>()
    var cptGameIds: List<Int> = listOf(1)
    private val nextCptRoomId = AtomicInteger(1000)
    private val cptEndListeners: MutableList<java.util.function.BiConsumer<CptRoom, List<Long>>> = CopyOnWriteArrayList()
    /** A player's gold (by colaId), as the app server keeps it (null: a player it does not know), and the entry the
     * competition's home asks: the host joins them. A seat from the home pays the entry, the next room its price. */
    var gold: (Long) -> LotteryRoutes.Player? = { null }
    var entryGold: () -> Int = { 0 }

    /** Told of each competition whose last inning ended: the room and its players, first place first. */
    fun onCompetitionEnded(listener: java.util.function.BiConsumer<CptRoom, List<Long>>) {
        cptEndListeners.add(listener)
    }

    /** The room a player sits in, if any. */
    fun cptRoomOf(colaId: Long): CptRoom? = cptRooms.values.firstOrNull { it.seats.containsValue(colaId) }

    private fun cptMembers(room: CptRoom): List<Map<String, Any>> = room.seats.entries.sortedBy { it.key }.map { (seat, id) ->
        val p = cptPlayers[id] ?: CptPlayer(id, id.toString())
        mapOf("seat" to seat, "colaId" to id, "passportId" to p.passportId, "nickName" to p.nickName, "cost" to p.cost,
            "mcuState" to (room.mcuStates[id] ?: 0), "isMaster" to (seat == room.seats.keys.minOrNull()))
    }

    private fun cptRoomInfo(room: CptRoom): Map<String, Any> = mapOf(
        "cptRoomId" to room.cptRoomId, "gameId" to room.gameIds.first(), "gameName" to "第${room.inning}局",
        "topTitle" to room.topTitle, "inning" to room.inning, "totalInning" to 3, "playerNum" to room.seats.size,
        "countDownSeconds" to room.countDownSeconds, "mcuRoomId" to "cpt_${room.cptRoomId}")

    private fun cptSend(uid: Long, cmd: String, body: Any) {
        channelsByUid[uid]?.writeAndFlush(syncPacket(10, 0, gson.toJson(body), cmd, 0, sessionOf(uid)))
    }

    private fun cptNotifyOthers(room: CptRoom, except: Long, cmd: String, body: Any) =
        room.seats.values.filter { it != except }.forEach { cptSend(it, cmd, body) }

    private fun cptSeat(uid: Long, room: CptRoom, mcuState: Int) {
        val seat = (1..6).firstOrNull { !room.seats.containsKey(it) }
        if (seat == null) {
            cptSend(uid, "CptActionRsp", mapOf("code" to "E03001", "msg" to "房间已满"))
            return
        }
        room.seats[seat] = uid
        room.mcuStates[uid] = mcuState
        val members = cptMembers(room)
        cptSend(uid, "CptActionRsp", mapOf("code" to "A00000", "msg" to "",
            "data" to mapOf("roomInfo" to cptRoomInfo(room), "cptMemberInfoList" to members, "cptRoomId" to room.cptRoomId)))
        cptNotifyOthers(room, uid, "CptEnterRoomNotify",
            mapOf("seat" to seat, "colaId" to uid, "cptRoomId" to room.cptRoomId, "cptMemberInfoList" to members))
    }

    private fun cptLeave(uid: Long) {
        val room = cptRoomOf(uid) ?: return
        val seat = room.seats.entries.first { it.value == uid }.key
        room.seats.remove(seat)
        room.mcuStates.remove(uid)
        cptNotifyOthers(room, uid, "CptLeaveRoomNotify",
            mapOf("seat" to seat, "colaId" to uid, "cptRoomId" to room.cptRoomId, "cptMemberInfoList" to cptMembers(room)))
    }

    /** A room id for a ready player: a room of these games with a free seat, other than the one they sit in, or a new one. */
    private fun cptPickRoom(uid: Long, requested: Long, doNext: Int): CptRoom {
        val current = cptRoomOf(uid)
        cptRooms.values.firstOrNull { it !== current && it.seats.size < 6 && (doNext == 0 || it.cptRoomId != requested) }?.let { return it }
        val id = nextCptRoomId.incrementAndGet().toLong()
        return CptRoom(id, cptGameIds, "猎金场").also { cptRooms[id] = it }
    }

    private fun competitionRoom(uid: Long, msg: GameSyncReq.Msg) {
        if (!msg.cmd.startsWith("Cpt") && !msg.cmd.startsWith("Comp")) return
        val body = gson.fromJson(msg.content, com.google.gson.JsonObject::class.java) ?: com.google.gson.JsonObject()
        val roomId = body.get("cptRoomId")?.takeIf { it.isJsonPrimitive }?.asLong ?: -1L
        val mcuState = body.get("mcuState")?.asString?.toIntOrNull() ?: 0
        when (msg.cmd) {
            "CptReadyReq" -> {
                val doNext = body.get("doNext")?.asInt ?: 0
                val fee = if (roomId == -1L) entryGold() else if (doNext == 1) cptRooms[roomId]?.nextGoldCount ?: 0 else 0
                val wallet = gold(uid)
                if (fee > (wallet?.goldNum ?: 0L)) {
                    cptSend(uid, "CptReadyRsp", mapOf("code" to "E02003", "msg" to "金币不足"))
                    return
                }
                if (fee > 0) {
                    wallet!!.goldNum -= fee
                    cptPlayers.getOrPut(uid) { CptPlayer(uid, uid.toString()) }.cost = fee
                }
                val room = cptPickRoom(uid, roomId, doNext)
                cptSend(uid, "CptReadyRsp", mapOf("code" to "A00000", "msg" to "",
                    "data" to mapOf("cptRoomId" to room.cptRoomId, "gameIds" to room.gameIds)))
            }
            "CptEnterRoomReq", "CptChangeRoomReq" -> {
                cptLeave(uid)
                cptSeat(uid, cptRooms.getOrPut(roomId) { CptRoom(roomId, cptGameIds, "猎金场") }, mcuState)
            }
            "CptContinueReq" -> {
                val room = cptRooms[roomId]
                if (room != null && room.seats.containsValue(uid)) {
                    cptSend(uid, "CptActionRsp", mapOf("code" to "A00000", "msg" to "",
                        "data" to mapOf("roomInfo" to cptRoomInfo(room), "cptMemberInfoList" to cptMembers(room), "cptRoomId" to room.cptRoomId)))
                } else {
                    // The competition's next room (the one CptReadyReq with doNext picked): the player moves there.
                    cptLeave(uid)
                    cptSeat(uid, cptRooms.getOrPut(roomId) { CptRoom(roomId, cptGameIds, "猎金场") }, mcuState)
                }
            }
            "CptLeaveRoomReq", "CptQuitCompReq" -> cptLeave(uid)
            "CptMcuStateReq" -> cptRoomOf(uid)?.let { room ->
                room.mcuStates[uid] = mcuState
                val notify = mapOf("cptRoomId" to room.cptRoomId, "colaId" to uid, "cptMemberInfoList" to cptMembers(room))
                room.seats.values.forEach { cptSend(it, "CptSyncNotify", notify) }
            }
            "CompChatMsgReq" -> cptRoomOf(uid)?.let { room ->
                cptNotifyOthers(room, uid, "CompChatMsgNotify",
                    mapOf("cptRoomId" to room.cptRoomId, "sender" to uid, "msg" to (body.get("msg")?.asString ?: "")))
            }
        }
    }

    private val teamCommands = setOf("MTEnterTeam", "IGTMRoleChangeReq", "IGTMReadyReq", "MTTeamStart", "MTReturnTeam", "MTLeaveTeam")

    private fun roomJson(room: TeamRoom): JsonObject = JsonObject().apply {
        addProperty("teamRoomId", room.teamRoomId)
        add("teamMemberInfoList", gson.toJsonTree(room.members.sortedBy { it.seat }.map {
            mapOf("colaId" to it.colaId, "initTime" to it.initTime, "isMaster" to it.isMaster, "mode" to 0,
                "nickName" to (nickNames[it.colaId] ?: "user${it.colaId}"), "roleId" to it.roleId, "seat" to it.seat,
                "sex" to 0, "status" to it.status, "userIcon" to "", "timeStamp" to System.currentTimeMillis())
        }))
    }

    private fun send(uid: Long, gameId: Int, cmd: String, content: String, flags: Int = 0) {
        channelsByUid[uid]?.writeAndFlush(syncPacket(10, gameId, content, cmd, 0, sessionOf(uid)).also { it.flags = flags })
    }

    /** Answers the sender under the command's own cmd: the room on success, otherwise the code and message. */
    private fun answer(uid: Long, gameId: Int, cmd: String, flags: Int, room: TeamRoom?, code: String = "A00000", text: String = "ok") {
        val body = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", text)
            if (room != null) add("data", roomJson(room))
        }
        send(uid, gameId, cmd, body.toString(), flags)
    }

    private fun notice(room: TeamRoom, cmd: String, except: Long? = null) {
        val content = roomJson(room).toString()
        room.members.filter { it.colaId != except }.forEach { send(it.colaId, room.gameId, cmd, content) }
    }

    private fun team(uid: Long, gameId: Int, cmd: String, content: String, flags: Int) {
        val json = gson.fromJson(content, JsonObject::class.java) ?: JsonObject()
        val asked = json.get("teamRoomId")?.asLong
        val room = asked?.let { teamRooms[it] }
        val me = room?.members?.firstOrNull { it.colaId == uid }
        if (cmd == "MTEnterTeam") {
            if (asked == null) {
                val made = TeamRoom(teamRoomIds.incrementAndGet(), gameId)
                made.members.add(TeamMember(uid, 1, true))
                teamRooms[made.teamRoomId] = made
                answer(uid, gameId, cmd, flags, made)
            } else if (room == null || room.gameId != gameId) {
                answer(uid, gameId, cmd, flags, null, "E02001", "房间已解散")
            } else if (me == null && room.members.size >= 4) {
                answer(uid, gameId, cmd, flags, null, "E03001", "房间已满")
            } else {
                if (me == null) {
                    val seat = (1..4).first { s -> room.members.none { it.seat == s } }
                    room.members.add(TeamMember(uid, seat, room.members.isEmpty()))
                }
                answer(uid, gameId, cmd, flags, room)
                notice(room, "IGTMAddNotify", uid)
            }
            return
        }
        if (room == null || me == null) {
            answer(uid, gameId, cmd, flags, null, "E02001", "房间已解散")
            return
        }
        when (cmd) {
            "IGTMRoleChangeReq" -> {
                me.roleId = json.get("roleId")?.asInt ?: me.roleId
                answer(uid, gameId, cmd, flags, room)
                notice(room, "IGTMRoleChangeNotify")
            }
            "IGTMReadyReq" -> {
                if (!me.isMaster) me.status = json.get("status")?.asInt ?: me.status
                answer(uid, gameId, cmd, flags, room)
                notice(room, "IGTMReadyNotify")
            }
            "MTTeamStart" -> {
                if (!me.isMaster || room.members.any { it.status != 1 }) {
                    answer(uid, gameId, cmd, flags, room, "E03002", "还有人未准备")
                } else {
                    answer(uid, gameId, cmd, flags, room)
                    notice(room, "IGTMMatchNotify")
                    teamStartListeners.forEach { it(room) }
                }
            }
            "MTReturnTeam" -> {
                me.status = if (me.isMaster) 1 else 0
                answer(uid, gameId, cmd, flags, room)
                notice(room, "IGTMReadyNotify", uid)
            }
            "MTLeaveTeam" -> {
                room.members.remove(me)
                if (room.members.isEmpty()) {
                    teamRooms.remove(room.teamRoomId)
                } else if (me.isMaster) {
                    room.members.minByOrNull { it.seat }!!.apply { isMaster = true; status = 1 }
                }
                answer(uid, gameId, cmd, flags, room)
                notice(room, "IGTMLeaveNotify")
            }
        }
    }

    /**
     * The game of the room's inning ends: every member gets the result (IGResultNotify of the game room, with the
     * competition room, its members and their scores) and the room moves to its next inning.
     */
    fun endCptInning(cptRoomId: Long, gameRoomId: Long, scores: Map<Long, Int>) {
        val room = cptRooms[cptRoomId] ?: return
        room.inning++
        val members = cptMembers(room).map { it + ("totalScore" to (scores[it["colaId"]] ?: 0)) }
        // Each member's settlement: place by this game's score, the score, their gold and the inning played.
        val ranked = room.seats.values.sortedByDescending { scores[it] ?: 0 }
        if (room.inning > 3) cptEndListeners.forEach { it.accept(room, ranked) }
        val settle = ranked.mapIndexed { i, id ->
            mapOf("colaId" to id, "rank" to i + 1, "score" to (scores[id] ?: 0), "goldNum" to (gold(id)?.goldNum ?: 0),
                "totalScore" to (scores[id] ?: 0), "roundId" to room.inning - 1)
        }
        val roomInfo = cptRoomInfo(room) + mapOf("screeningId" to room.screeningId, "nextGoldCount" to room.nextGoldCount,
            "settleCdSeconds" to room.settleCdSeconds, "lastEndTime" to System.currentTimeMillis() + room.nextRoomSeconds * 1000)
        val result = mapOf("cptRoomId" to cptRoomId, "roomInfo" to roomInfo, "cptMemberInfoList" to members,
            "lastGame" to (room.inning > 3), "settleScreeningId" to room.screeningId, "settleInfoList" to settle)
        room.seats.values.forEach { push(it, "IGResultNotify", gson.toJson(result), gameRoomId, room.gameIds.first()) }
    }

    /** A room command as another phone's player sends it (for example CptEnterRoomReq). */
    fun cptFromElsewhere(colaId: Long, cmd: String, content: String) =
        competitionRoom(colaId, GameSyncReq.Msg.newBuilder().setCmd(cmd).setContent(content).build())

    /**
     * The room's inning opens: every member gets CptOpeningNotify with the countdown and, once it has run
     * out, the start notice IGGameStartNotify of the game room the game server made for it, then, every seat being
     * in that game room, IGAllReadyNotify (the room stops waiting for the game; the game begins).
     */
    fun openCompetition(cptRoomId: Long, countDownSeconds: Int, gameRoomId: Long) {
        val room = cptRooms[cptRoomId] ?: return
        room.countDownSeconds = countDownSeconds
        val notify = mapOf("roomInfo" to cptRoomInfo(room), "cptMemberInfoList" to cptMembers(room))
        room.seats.values.forEach { cptSend(it, "CptOpeningNotify", notify) }
        workers.schedule({
            room.seats.values.forEach { push(it, "IGGameStartNotify", "", gameRoomId, room.gameIds.first()) }
            room.seats.values.forEach { push(it, "IGAllReadyNotify", "", gameRoomId, room.gameIds.first()) }
        }, countDownSeconds + 1L, java.util.concurrent.TimeUnit.SECONDS)
    }

    /** A TCP connection carries the client's pushes at once; a KCP one once the client switches to it (a client told
     * to stay on TCP closes its KCP channel, which the server never hears of). */
    private fun connected(uid: Long, channel: Channel) {
        if (channel.parent() is UkcpServerChannel) kcpByUid[uid] = channel else channelsByUid[uid] = channel
    }

    private inner class Handler : SimpleChannelInboundHandler<Packet>() {

        override fun channelRead0(ctx: ChannelHandlerContext, packet: Packet) {
            val uid = packet.seqId ?: 0L
            val session = packet.payload?.trim { it <= ' ' || it == '\u0000' } ?: ""
            when (packet.command) {
                1 -> {
                    BaseMsg.Msg.parseFrom(packet.data)
                    handshakes.incrementAndGet()
                    val newSession = UUID.randomUUID().toString().replace("-", "")
                    sessions[newSession] = uid
                    connected(uid, ctx.channel())
                    val body = HandShakeRes.Msg.newBuilder()
                        .setExpireTime(System.currentTimeMillis() + 24 * 3600 * 1000L)
                        .setHeartbeatInterval(heartbeatIntervalSeconds)
                        .setKcpRetryNum(3)
                        .setFixedChannel(fixedChannel)
                        .setKcpRetryTimeMs(2000)
                        .setHeartbeatOutTime(5000)
                        .setMsgOutTime(1000)
                        .build()
                    ctx.writeAndFlush(reply(packet, 1, newSession, body.toByteArray()))
                }
                2 -> {
                    heartbeats.incrementAndGet()
                    ctx.writeAndFlush(reply(packet, 2, session, ok()))
                }
                3 -> {
                    fastConnects.incrementAndGet()
                    if (sessions[session] == uid) {
                        connected(uid, ctx.channel())
                        val body = FastConnRes.Msg.newBuilder()
                            .setHeartbeatInterval(heartbeatIntervalSeconds)
                            .setHeartbeatOutTime(5000)
                            .setMsgOutTime(1000)
                            .setFixedChannel(fixedChannel)
                            .build()
                        ctx.writeAndFlush(reply(packet, 3, session, body.toByteArray()))
                    } else {
                        ctx.writeAndFlush(reply(packet, 101, session, ok()))
                    }
                }
                5 -> {
                    val route = SwitchChannelReq.Msg.parseFrom(packet.data).switchChannel
                    channelSwitches.add(route)
                    (if (route == 2) kcpByUid[uid] else ctx.channel())?.let { channelsByUid[uid] = it }
                    ctx.writeAndFlush(reply(packet, 5, session, ok()))
                }
                else -> {
                    val msg = GameSyncReq.Msg.parseFrom(packet.data)
                    received.add(msg)
                    channelsByUid[uid] = ctx.channel()
                    if (msg.cmd in teamCommands) {
                        synchronized(teamRooms) { team(uid, msg.gameId, msg.cmd, msg.content, packet.flags) }
                        return
                    }
                    ctx.writeAndFlush(reply(packet, 200, session, ok()))
                    competitionRoom(uid, msg)
                    if (msg.roomId != 0L) {
                        val members = roomMembers.getOrPut(msg.roomId) { ConcurrentHashMap.newKeySet() }
                        members.add(uid)
                        members.filter { it != uid }.forEach { other ->
                            channelsByUid[other]?.writeAndFlush(
                                syncPacket(10, msg.gameId, msg.content, msg.cmd, msg.roomId, sessionOf(other))
                            )
                        }
                    }
                }
            }
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            channelsByUid.entries.removeIf { it.value === ctx.channel() }
            kcpByUid.entries.removeIf { it.value === ctx.channel() }
            super.channelInactive(ctx)
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
            ctx.close()
        }
    }
}
