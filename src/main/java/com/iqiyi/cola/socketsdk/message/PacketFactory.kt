/*
 * Turns session data into codec Packets ready to send, one factory method per message kind. Each
 * method builds the protobuf body through ClientSession2 and creates a Packet with the message id.
 * It then draws the next value from the shared SequenceCounter into flags, records the send time
 * under that value in GameController.timestampCache, stores the uid in seqId, attaches the session
 * id as payload and sets the serialized body as data. Packets built this way need ClientSession2
 * and SessionConfig filled in first.
 */
package com.iqiyi.cola.socketsdk.message

import android.os.SystemClock
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.SequenceCounter
import com.iqiyi.cola.socketsdk.codec.Packet
import com.iqiyi.cola.socketsdk.kcp.MessageID

class PacketFactory {
    /** Each packet gets a fresh sequence number whose send time is recorded, plus the session uid. */
    companion object PacketBuilders {
        /**
         * Unlike the other packets, a handshake carries no session id payload.
         */
        fun createHandShake(): Packet {
            val baseMsg = ClientSession2.buildBaseMsg()
            val packet = Packet(MessageID.HAND_SHAKE)
            // incrementAndGet returns the increased value, so a counter at 41 gives flags 42. No
            // two packets from this factory share a flag value.
            packet.flags = SequenceCounter.counter.incrementAndGet()
            // This must follow the flags assignment because the flags value is the cache key; for
            // example, entry 42 maps to the elapsedRealtime at creation. elapsedRealtime is
            // measured since boot and ignores wall-clock changes.
            GameController.timestampCache.put(packet.flags, SystemClock.elapsedRealtime())
            // seqId carries the user id, not a sequence number; the sequence number lives in
            // flags.
            packet.seqId = ClientSession2.getUid()
            packet.data = baseMsg.toByteArray()
            return packet
        }

        /**
         * Identical to the fast-connect builder except for the message id.
         */
        fun createHeartBeat(): Packet {
            val baseMsg = ClientSession2.buildBaseMsg()
            val packet = Packet(MessageID.HEART_BEAT)
            packet.flags = SequenceCounter.counter.incrementAndGet()
            GameController.timestampCache.put(packet.flags, SystemClock.elapsedRealtime())
            packet.seqId = ClientSession2.getUid()
            packet.payload = SessionConfig.sessionId
            packet.data = baseMsg.toByteArray()
            return packet
        }

        fun createFastConnect(): Packet {
            val baseMsg = ClientSession2.buildBaseMsg()
            val packet = Packet(MessageID.FAST_CONNECT)
            packet.flags = SequenceCounter.counter.incrementAndGet()
            GameController.timestampCache.put(packet.flags, SystemClock.elapsedRealtime())
            packet.seqId = ClientSession2.getUid()
            packet.payload = SessionConfig.sessionId
            packet.data = baseMsg.toByteArray()
            return packet
        }

        fun createSwitchChannel(switchChannel: Int): Packet {
            val baseMsg = ClientSession2.buildSwitchChannelMsg(switchChannel)
            // This message id is given as a literal instead of a MessageID constant.
            val packet = Packet(5)
            packet.flags = SequenceCounter.counter.incrementAndGet()
            GameController.timestampCache.put(packet.flags, SystemClock.elapsedRealtime())
            packet.seqId = ClientSession2.getUid()
            packet.payload = SessionConfig.sessionId
            packet.data = baseMsg.toByteArray()
            return packet
        }

        /**
         * The caller chooses the packet's command id. The body is always a GameSyncReq, whatever
         * command is passed.
         */
        fun createMessage(command: Int, gameId: Int, content: String, roomId: Long, cmd: String): Packet {
            val baseMsg = ClientSession2.buildGameSyncMsg(gameId, content, roomId, cmd)
            val packet = Packet(command)
            packet.flags = SequenceCounter.counter.incrementAndGet()
            GameController.timestampCache.put(packet.flags, SystemClock.elapsedRealtime())
            packet.seqId = ClientSession2.getUid()
            packet.payload = SessionConfig.sessionId
            packet.data = baseMsg.toByteArray()
            return packet
        }
    }
}
