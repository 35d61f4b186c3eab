package com.iqiyi.cola.socketsdk.codec

/**
 * A packet which carries data between server and client.
 */
class Packet(val command: Int) {

    /**
     * Encoded as 0 when null.
     */
    var seqId: Long? = null

    /**
     * Written into the 32-byte payload field of the packet header.
     */
    var payload: String? = null

    var flags: Int = 0

    /**
     * A null value counts as a body length of 0.
     */
    var data: ByteArray? = null

    /**
     * 该packet的body长度
     */
    val bodyLength: Int
        get() = data?.size ?: 0

}
