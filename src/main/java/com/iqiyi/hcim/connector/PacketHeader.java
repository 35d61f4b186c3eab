package com.iqiyi.hcim.connector;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import com.iqiyi.hcim.f.digest.Md5Utils;

/**
 * Packet 头定义 (12 字节)
 */
public class PacketHeader extends Payload
{
	private static final String TAG = PacketHeader.class.getSimpleName() + ", ";

	/**
	 * Wire layout, big-endian: [0] magic, [1-2] sequence, [3] type, [4] flags, [5] subType, [6-7]
	 * length, [8] optional, [9-11] payload.
	 */
	private byte magic = Payload.VERSION; // 魔法字节
	private int sequence; // 序列号
	private byte type; // 类型
	private byte flags; // 标志
	private byte subType; // 子类型
	private int length; // Content大小
	private byte optional; //可选字段
	private byte[] payload; // 校验字节

	/**
	 * Returns null unless given exactly 12 bytes. Byte 0 is never read, so magic keeps its default
	 * value.
	 */
	public static PacketHeader fromBytes(byte[] bytes) {
		if(bytes == null || bytes.length != 12)
			return null;
		// The two high bytes stay zero, so each 16-bit field reads as unsigned, e.g. bytes 0x01
		// 0x02 give 258.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		PacketHeader packetHeader = new PacketHeader();
		// 解析sequence
		buffer.put(2, bytes[1]);
		buffer.put(3, bytes[2]);
		int sequence = buffer.getInt();
		// getInt advanced the position to 4; clearing lets the next getInt read from 0 again.
		buffer.clear();
		packetHeader.setSequence(sequence);

		// 解析type, flags, subType
		packetHeader.setType(bytes[3]);
		packetHeader.setFlags(bytes[4]);
		packetHeader.setSubType(bytes[5]);

		// 解析length
		buffer.put(2, bytes[6]);
		buffer.put(3, bytes[7]);
		int contentLength = buffer.getInt();
		buffer.clear();
		packetHeader.setLength(contentLength);

		// 解析optional
		packetHeader.setChannel(bytes[8]);

		// 解析payload
		byte[] payload = new byte[]{bytes[9], bytes[10], bytes[11]};
		packetHeader.setPayload(payload);

		return packetHeader;
	}

	/**
	 * new text packet header
	 */
	public static PacketHeader forText(int sequence, String content) {
		PacketHeader packetHeader = new PacketHeader();
		packetHeader.setSequence(sequence);
		packetHeader.setType((byte) 0x00);
		packetHeader.setFlags((byte) 0x01);
		packetHeader.setSubType((byte) 0x00);
		packetHeader.setLength(content.length());
		packetHeader.setChannel((byte) 0x00);

		byte[] md5Bytes = Md5Utils.md5Bytes(content);
		if (md5Bytes != null) {
			// Payload is the last three bytes of the 16-byte digest; if the digest is null,
			// payload stays null.
			packetHeader.setPayload(Arrays.copyOfRange(md5Bytes, 13, 16));
		}

		return packetHeader;
	}

	/**
	 * new binary packet header
	 */
	public static PacketHeader forBytes(int sequence, int length, byte[] content) {
		PacketHeader packetHeader = new PacketHeader();
		packetHeader.setSequence(sequence);
		packetHeader.setType((byte) 0x00);
		packetHeader.setFlags((byte) 0x01);
		packetHeader.setSubType((byte) 0x00);
		packetHeader.setLength(length);
		packetHeader.setChannel((byte) 0x00);
		if (content != null) {
			// copyOfRange throws when content has fewer than 13 bytes, and pads with zeros when it
			// has fewer than 16.
			packetHeader.setPayload(Arrays.copyOfRange(content, 13, 16));
		}
		return packetHeader;
	}

	public int getSequence() {
		return sequence;
	}

	public PacketHeader setSequence(int sequence) {
		this.sequence = sequence;
		return this;
	}

	public byte getType() {
		return type;
	}

	public PacketHeader setType(byte type) {
		this.type = type;
		return this;
	}

	public byte getFlags() {
		return flags;
	}

	public PacketHeader setFlags(byte flags) {
		this.flags = flags;
		return this;
	}

	public byte getSubType() {
		return subType;
	}

	public PacketHeader setSubType(byte subType) {
		this.subType = subType;
		return this;
	}

	public int getLength() {
		return length;
	}

	public PacketHeader setLength(int length) {
		this.length = length;
		return this;
	}

	public byte getChannel() {
		return optional;
	}

	public PacketHeader setChannel(byte optional) {
		this.optional = optional;
		return this;
	}

	public byte[] getPayload() {
		return payload;
	}

	public PacketHeader setPayload(byte[] payload) {
		this.payload = payload;
		return this;
	}

	public byte getMagic() {
		return magic;
	}

	@Override
	public byte[] getBytes() {
		byte[] packetHeader = new byte[12];
		try {
			// sequence
			byte[] sequenceBytes = ByteBuffer.allocate(4).putInt(getSequence()).array();
			packetHeader[0] = getMagic();
			packetHeader[1] = sequenceBytes[2];
			packetHeader[2] = sequenceBytes[3];

			// type, flags, subType
			packetHeader[3] = getType();
			packetHeader[4] = getFlags();
			packetHeader[5] = getSubType();

			// length
			byte[] length = ByteBuffer.allocate(4).putInt(getLength()).array();
			packetHeader[6] = length[2];
			packetHeader[7] = length[3];

			// optional
			packetHeader[8] = getChannel();

			// payload
			byte[] payload = getPayload();
			packetHeader[9] = payload[0];
			packetHeader[10] = payload[1];
			packetHeader[11] = payload[2];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packetHeader;
	}

	@Override
	public String toString() {
		return Arrays.toString(getBytes());
	}

	@Override
	public String getName() {
		String str = "";
		byte[] packetHeaderBytes = getBytes();
		try {
			// Raw header bytes are not valid UTF-8 in general, so this string cannot be turned
			// back into the same bytes.
			str = new String(packetHeaderBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
}
