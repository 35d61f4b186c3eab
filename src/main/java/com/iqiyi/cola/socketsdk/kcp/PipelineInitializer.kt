package com.iqiyi.cola.socketsdk.kcp

import com.iqiyi.cola.socketsdk.codec.PacketDecoder
import com.iqiyi.cola.socketsdk.codec.PacketEncoder
import io.jpower.kcp.netty.UkcpChannel
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelInitializer
import io.netty.handler.codec.DelimiterBasedFrameDecoder

/**
 * 初始化netty的handler等
 */
class PipelineInitializer(private val nettyClient: NettyClient) : ChannelInitializer<Channel>() {

    public override fun initChannel(channel: Channel) {
        initPipeline(channel as UkcpChannel)
    }

    /**
     * Adds the frame decoder, the packet codec and the read handler to the pipeline.
     *
     * @param channel channel to initialize pipeline for
     */
    protected fun initPipeline(channel: UkcpChannel) {
        val pipeline = channel.pipeline()
        // Frames end at the 4-byte ASCII "0x07" and the delimiter is stripped. 10320 is the 10240
        // body limit plus the 80-byte header.
        pipeline.addLast("framer", DelimiterBasedFrameDecoder(
            10320,
            true,
            Unpooled.copiedBuffer("0x07".toByteArray(Charsets.UTF_8))
        ))
        // Goes after the framer, so the decoder only ever sees one stripped frame.
        pipeline.addLast("decoder", PacketDecoder())
        pipeline.addLast("encoder", PacketEncoder())
        pipeline.addLast("handlerRead", KcpChannelHandler(nettyClient))
    }
}
