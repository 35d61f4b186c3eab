/*
 * Turns each delimiter-stripped frame into a Packet. It reads the 80-byte header (body length,
 * command, sequence id, 32-byte payload text, flags, padding) and then copies the body that
 * follows. A frame that is still missing bytes is left for a later call.
 */
package com.iqiyi.cola.socketsdk.codec

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.ByteToMessageDecoder
import io.netty.handler.codec.TooLongFrameException

class PacketDecoder : ByteToMessageDecoder() {
    @Throws(Exception::class)
    override fun decode(ctx: ChannelHandlerContext, input: ByteBuf, out: MutableList<Any>) {
        val len = input.readableBytes()
        // Fewer than 80 readable bytes means no full header has arrived yet, so nothing is read
        // and the bytes stay in the buffer.
        if (len >= 80) {
            input.markReaderIndex()
            val dataLength = input.readInt()
            // The whole body must be present as well. With a dataLength of 100 this waits for 180
            // bytes and rewinds, so the length is read again on the next call.
            if (len < dataLength + 80) {
                input.resetReaderIndex()
                return
            }
            if (dataLength > 10240) {
                throw TooLongFrameException("packet body length over limit:" + dataLength)

            }

            val type = input.readInt()
            val packet = Packet(type)
            packet.seqId = input.readLong()

            var payload = ByteArray(32)
            input.readBytes(payload)
            packet.payload = String(payload, Charsets.UTF_8)

            packet.flags = input.readInt()
            // the body starts after the 80-byte header
            input.skipBytes(80 - input.readerIndex())
            // By this point 52 header bytes have been read and the rest of the 80 skipped. That
            // skip is 28 bytes when the frame starts at index 0.
            if (dataLength > 0) {
                packet.data = ByteArray(dataLength)
                input.readBytes(packet.data)
                out.add(packet)
            }
        }

    }

}
