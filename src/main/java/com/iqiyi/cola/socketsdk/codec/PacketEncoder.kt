/*
 * Writes a Packet as an 80-byte header, then its body, then the "0x07" text that the pipeline's
 * framer splits frames on. The header holds the body length, command, sequence id (0 when null), a
 * 32-byte payload field, flags and 28 zero bytes. PacketDecoder reads the same layout back.
 */
package com.iqiyi.cola.socketsdk.codec

import android.text.TextUtils
import com.iqiyi.cola.socketsdk.kcp.MessageID
import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.MessageToByteEncoder

class PacketEncoder : MessageToByteEncoder<Any>() {

    /**
     * Encode an object into a [ByteBuf].
     */
    public override fun encode(ctx: ChannelHandlerContext, msg: Any, out: ByteBuf) {
        // Any message that is not a Packet fails this cast with a ClassCastException.
        encodePacket(ctx, msg as Packet, out)
    }

    protected fun encodePacket(ctx: ChannelHandlerContext, msg: Packet, out: ByteBuf) {
        out.writeInt(msg.bodyLength)
        out.writeInt(msg.command)
        out.writeLong(if (msg.seqId == null) 0L else msg.seqId!!)
        // A HAND_SHAKE packet with no payload fills the 32-byte field with zeros.
        if (msg.command == MessageID.HAND_SHAKE
            && TextUtils.isEmpty(msg.payload)
        ) {
            out.writeLong(0)
            out.writeLong(0)
            out.writeLong(0)
            out.writeLong(0)
        } else {
            // Other packets need a payload that encodes to exactly 32 UTF-8 bytes, or the header
            // no longer spans 80 bytes.
            out.writeBytes(msg.payload!!.toByteArray(Charsets.UTF_8))
        }
        out.writeInt(msg.flags)
        // These 4 + 24 zero bytes pad the header from 52 to 80 bytes.
        out.writeInt(0)
        out.writeLong(0)
        out.writeLong(0)
        out.writeLong(0)
        out.writeBytes(msg.data)
        out.writeBytes("0x07".toByteArray(Charsets.UTF_8))
    }
}
