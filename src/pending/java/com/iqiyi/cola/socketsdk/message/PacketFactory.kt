package com.iqiyi.cola.socketsdk.message

import android.os.SystemClock
import com.iqiyi.cola.socketsdk.GameController
import com.iqiyi.cola.socketsdk.SequenceCounter
import com.iqiyi.cola.socketsdk.codec.Packet

class PacketFactory {
    /** Each packet gets a fresh sequence number whose send time is recorded, plus the session uid. */
    companion object PacketBuilders {
        /**
         * Unlike the other packets, a heartbeat carries no session id payload.
         */
        fun createHeartbeatPacket(): Packet {
            // Built before a sequence number is taken, so a failure here uses up no counter value
            // and leaves no cache entry.
            val baseMsg = ClientSession2.buildBaseMsg()
            val packet = Packet(1)
            packet.setFlags(SequenceCounter.getCounter().incrementAndGet())
            // Keyed by the value just stored in flags, so flags must be set first. elapsedRealtime
            // keeps counting through sleep and ignores wall-clock changes.
            GameController.instance.getTimestampCache().put(packet.getFlags(), SystemClock.elapsedRealtime())
            // The uid goes in seqId, while the sequence number is carried in flags.
            packet.setSeqId(ClientSession2.getUid())
            packet.setData(baseMsg.toByteArray())
            return packet
        }

        fun createLoginPacket(): Packet {
            val baseMsg = ClientSession2.buildBaseMsg()
            val packet = Packet(2)
            packet.setFlags(SequenceCounter.getCounter().incrementAndGet())
            GameController.instance.getTimestampCache().put(packet.getFlags(), SystemClock.elapsedRealtime())
            packet.setSeqId(ClientSession2.getUid())
            packet.setPayload(SessionConfig.getSessionId())
            packet.setData(baseMsg.toByteArray())
            return packet
        }

        fun createLogoutPacket(): Packet {
            val baseMsg = ClientSession2.buildBaseMsg()
            val packet = Packet(3)
            packet.setFlags(SequenceCounter.getCounter().incrementAndGet())
            GameController.instance.getTimestampCache().put(packet.getFlags(), SystemClock.elapsedRealtime())
            packet.setSeqId(ClientSession2.getUid())
            packet.setPayload(SessionConfig.getSessionId())
            packet.setData(baseMsg.toByteArray())
            return packet
        }

        fun createSwitchChannelPacket(switchChannel: Int): Packet {
            val baseMsg = ClientSession2.buildSwitchChannelMsg(switchChannel)
            val packet = Packet(5)
            packet.setFlags(SequenceCounter.getCounter().incrementAndGet())
            GameController.instance.getTimestampCache().put(packet.getFlags(), SystemClock.elapsedRealtime())
            packet.setSeqId(ClientSession2.getUid())
            packet.setPayload(SessionConfig.getSessionId())
            packet.setData(baseMsg.toByteArray())
            return packet
        }

        /**
         * The command is chosen by the caller, unlike the fixed 1, 2, 3 and 5 used above.
         */
        fun createGamePacket(command: Int, gameId: Int, content: String, roomId: Long, cmd: String): Packet {
            val baseMsg = ClientSession2.buildGameSyncMsg(gameId, content, roomId, cmd)
            val packet = Packet(command)
            packet.setFlags(SequenceCounter.getCounter().incrementAndGet())
            GameController.instance.getTimestampCache().put(packet.getFlags(), SystemClock.elapsedRealtime())
            packet.setSeqId(ClientSession2.getUid())
            packet.setPayload(SessionConfig.getSessionId())
            packet.setData(baseMsg.toByteArray())
            return packet
        }
    }
}
