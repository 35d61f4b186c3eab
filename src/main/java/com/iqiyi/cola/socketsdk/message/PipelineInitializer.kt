/*
 * Builds the pipeline for each channel the bootstrap opens. Inbound bytes are split into frames,
 * decoded into packets and passed to TcpClientHandler, and outbound Packets go through
 * PacketEncoder. Inbound data passes the handlers first to last.
 */
package com.iqiyi.cola.socketsdk.message

import com.iqiyi.cola.socketsdk.codec.PacketDecoder
import com.iqiyi.cola.socketsdk.codec.PacketEncoder
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.DelimiterBasedFrameDecoder

class PipelineInitializer constructor(private val client: NettyClient) : ChannelInitializer<Channel>() {

    override fun initChannel(channel: Channel) {
        // The cast holds because the bootstrap creates NioSocketChannel.
        initPipeline(channel as SocketChannel)
    }

    protected fun initPipeline(ch: SocketChannel) {
        val pipeline = ch.pipeline()
        // A frame may be at most 10320 bytes, and the delimiter is stripped before decoding; a
        // longer frame makes Netty raise TooLongFrameException.
        pipeline.addLast("framer", DelimiterBasedFrameDecoder(10320, true, Unpooled.copiedBuffer("0x07".toByteArray())))
        pipeline.addLast("decoder", PacketDecoder())
        pipeline.addLast("encoder", PacketEncoder())
        pipeline.addLast("handlerRead", TcpClientHandler(client))
    }

}
