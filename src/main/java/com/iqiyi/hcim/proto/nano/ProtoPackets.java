// Hand-written in the form protoc's javanano generator emits (protoc no longer ships it), for the IM
// envelope the connector speaks on channel 3. Envelope field numbers are the element cases the code
// switches on (2 msg ... 16 negrsp); the inner messages number their fields in the order listed.
package com.iqiyi.hcim.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Each message type is a nested static class, and the interface only groups them; it holds no
 * state of its own. Every class follows one pattern. Fields are public. clear resets them to
 * proto3 defaults. writeTo and computeSerializedSize emit only non-default fields, in ascending
 * field order. mergeFrom reads tags until readTag returns 0. QYOneMessage is the envelope that
 * carries at most one of the other messages beside its version string.
 */
public interface ProtoPackets {

  /**
   * QUID holds two length-delimited string fields, 1 and 2. QMessage, QCommand and QNotice embed
   * it as their from and to fields, so a change to its layout changes all three.
   */
  public static final class QUID extends MessageNano {

    /**
     * This field must stay non-null, because writeTo and computeSerializedSize call equals on it
     * and a null would throw NullPointerException during serialization. The same precondition
     * holds for every String field in this interface, since each one is checked the same way.
     */
    public String user;
    public String domain;

    /**
     * The constructor delegates to clear, so a fresh instance and a cleared, reused instance start
     * from identical defaults.
     */
    public QUID() {
      clear();
    }

    /**
     * Resets both strings to empty and returns this, so a call can be chained with mergeFrom.
     * Setting cachedSize to -1 marks the serialized size as not yet computed. The next size query
     * then recomputes it instead of returning a stale value from before the reset.
     */
    public QUID clear() {
      user = "";
      domain = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Values equal to the default are not written. An empty user and a missing user therefore
      // read back the same after a round trip. Example: user "ab" costs 4 bytes: tag 10, a length
      // byte 2, then the two characters.
      if (!this.user.equals("")) {
        output.writeString(1, this.user);
      }
      if (!this.domain.equals("")) {
        output.writeString(2, this.domain);
      }
      // The base class's output comes after the fields, matching the super call that starts
      // computeSerializedSize.
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // This must mirror writeTo exactly, with the same conditions, field numbers and types. An
      // enclosing writeMessage writes this size as the length prefix before calling writeTo, so a
      // mismatch would misframe every field that follows in the outer message.
      int size = super.computeSerializedSize();
      if (!this.user.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.user);
      }
      if (!this.domain.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.domain);
      }
      return size;
    }

    @Override
    public QUID mergeFrom(CodedInputByteBufferNano input) throws IOException {
      // Each iteration reads one tag and dispatches on the whole tag value, which is (field number
      // << 3) | wire type. Inside an enclosing readMessage the input is limited to this message's
      // length, so readTag returns 0 at the end of an embedded QUID and the loop ends there.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Any tag not matched below is skipped and dropped, including a known field number
            // sent with an unexpected wire type. These classes keep no unknown-field storage, so
            // such data is lost if the message is written again. parseUnknownField returns false
            // for an end-group tag, which stops parsing at that point.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 10 = (1 << 3) | 2, field 1 as a length-delimited string. If field 1 occurs twice, the
          // later value replaces the earlier one.
          case 10: {
            this.user = input.readString();
            break;
          }
          // 18 = (2 << 3) | 2, field 2, read as a UTF-8 string.
          case 18: {
            this.domain = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a complete byte array into a new instance. MessageNano.mergeFrom throws
     * InvalidProtocolBufferNanoException on malformed data instead of returning a partly filled
     * object.
     */
    public static QUID parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QUID(), data);
    }

    /**
     * Consumes input until readTag returns 0. A caller whose stream holds more data after this
     * message must bound the input first, or the following bytes are parsed as QUID fields.
     */
    public static QUID parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QUID().mergeFrom(input);
    }
  }

  /**
   * QMessageTypeInfo holds int32 fields 1 and 3 around a string field 2. QMessage embeds it as
   * field 6 (tag 50).
   */
  public static final class QMessageTypeInfo extends MessageNano {

    public int messageType;
    public String typeName;
    public int privacyType;

    /**
     * As in every class here, construction goes through clear, so the three fields start at 0,
     * empty and 0.
     */
    public QMessageTypeInfo() {
      clear();
    }

    public QMessageTypeInfo clear() {
      messageType = 0;
      typeName = "";
      privacyType = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Zero is the default and is skipped. Negative ints are written as ten-byte sign-extended
      // varints, so messageType -1 costs 11 bytes with its tag, while messageType 1 costs 2.
      if (this.messageType != 0) {
        output.writeInt32(1, this.messageType);
      }
      if (!this.typeName.equals("")) {
        output.writeString(2, this.typeName);
      }
      if (this.privacyType != 0) {
        output.writeInt32(3, this.privacyType);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // computeInt32Size applies the same sign-extension rule as writeInt32, so the size computed
      // for -1 also counts 11 bytes and stays in step with writeTo.
      if (this.messageType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.messageType);
      }
      if (!this.typeName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.typeName);
      }
      if (this.privacyType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, this.privacyType);
      }
      return size;
    }

    @Override
    public QMessageTypeInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 8 = (1 << 3) | 0, field 1 as a varint. readInt32 keeps the low 32 bits, so a ten-byte
          // negative value decodes back to the original int.
          case 8: {
            this.messageType = input.readInt32();
            break;
          }
          case 18: {
            this.typeName = input.readString();
            break;
          }
          // 24 = (3 << 3) | 0, field 3 as a varint.
          case 24: {
            this.privacyType = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for truncated or malformed data. With an empty
     * array it returns an instance holding only defaults.
     */
    public static QMessageTypeInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QMessageTypeInfo(), data);
    }

    public static QMessageTypeInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QMessageTypeInfo().mergeFrom(input);
    }
  }

  /**
   * QMessageHint holds string fields 1 and 3 around a bool field 2. QMessage embeds it as field 11
   * (tag 90).
   */
  public static final class QMessageHint extends MessageNano {

    public String hint;
    public boolean pushswitch;
    public String at;

    public QMessageHint() {
      clear();
    }

    public QMessageHint clear() {
      hint = "";
      pushswitch = false;
      at = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.hint.equals("")) {
        output.writeString(1, this.hint);
      }
      // Only true is written, as tag 16 plus one byte. False matches the default and costs
      // nothing, and the receiver reads it back as false either way.
      if (this.pushswitch) {
        output.writeBool(2, this.pushswitch);
      }
      if (!this.at.equals("")) {
        output.writeString(3, this.at);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.hint.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.hint);
      }
      if (this.pushswitch) {
        // This counts the same 2 bytes that writeTo emits when pushswitch is true, and nothing
        // when it is false.
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.pushswitch);
      }
      if (!this.at.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.at);
      }
      return size;
    }

    @Override
    public QMessageHint mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.hint = input.readString();
            break;
          }
          // 16 = (2 << 3) | 0. readBool treats any non-zero varint as true, so a sender writing 2
          // still yields true.
          case 16: {
            this.pushswitch = input.readBool();
            break;
          }
          // 26 = (3 << 3) | 2, field 3 as a string. A repeated field 3 replaces the earlier value.
          case 26: {
            this.at = input.readString();
            break;
          }
        }
      }
    }

    public static QMessageHint parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QMessageHint(), data);
    }

    public static QMessageHint parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QMessageHint().mergeFrom(input);
    }
  }

  /**
   * QMessageRequest holds a single int32 field 1, and QMessage embeds it as field 15. With
   * requestType 0 it serializes to zero bytes. An enclosing QMessage still writes it as tag 122
   * plus length 0, because that check is for null, not for emptiness.
   */
  public static final class QMessageRequest extends MessageNano {

    public int requestType;

    public QMessageRequest() {
      clear();
    }

    public QMessageRequest clear() {
      requestType = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // A requestType of 0 writes nothing, so the receiver cannot tell 0 from an unset value.
      if (this.requestType != 0) {
        output.writeInt32(1, this.requestType);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.requestType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.requestType);
      }
      return size;
    }

    @Override
    public QMessageRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 8 = (1 << 3) | 0, the only field. Any other tag goes to the skipping branch above.
          case 8: {
            this.requestType = input.readInt32();
            break;
          }
        }
      }
    }

    public static QMessageRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QMessageRequest(), data);
    }

    public static QMessageRequest parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QMessageRequest().mergeFrom(input);
    }
  }

  /**
   * QMessageReceipt holds a string field 1 followed by six int64 fields, 2 to 7. QMessage embeds
   * it as field 13 (tag 106).
   */
  public static final class QMessageReceipt extends MessageNano {

    public String messageId;
    public long storeId;
    public long messageStatus;
    public long total;
    public long sendTotal;
    public long readTotal;
    public long gid;

    public QMessageReceipt() {
      clear();
    }

    public QMessageReceipt clear() {
      messageId = "";
      storeId = 0L;
      messageStatus = 0L;
      total = 0L;
      sendTotal = 0L;
      readTotal = 0L;
      gid = 0L;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.messageId.equals("")) {
        output.writeString(1, this.messageId);
      }
      // Zero int64 values are skipped. Other values are varints of 1 to 10 bytes. Example: storeId
      // 300 costs 3 bytes, the tag 16 plus the two-byte varint of 300.
      if (this.storeId != 0L) {
        output.writeInt64(2, this.storeId);
      }
      if (this.messageStatus != 0L) {
        output.writeInt64(3, this.messageStatus);
      }
      if (this.total != 0L) {
        output.writeInt64(4, this.total);
      }
      if (this.sendTotal != 0L) {
        output.writeInt64(5, this.sendTotal);
      }
      if (this.readTotal != 0L) {
        output.writeInt64(6, this.readTotal);
      }
      if (this.gid != 0L) {
        output.writeInt64(7, this.gid);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Each int64 adds its tag byte plus the varint length. A negative value always counts 10
      // varint bytes, so a negative gid adds 11 bytes to this total.
      int size = super.computeSerializedSize();
      if (!this.messageId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.messageId);
      }
      if (this.storeId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.storeId);
      }
      if (this.messageStatus != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.messageStatus);
      }
      if (this.total != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.total);
      }
      if (this.sendTotal != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(5, this.sendTotal);
      }
      if (this.readTotal != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(6, this.readTotal);
      }
      if (this.gid != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.gid);
      }
      return size;
    }

    @Override
    public QMessageReceipt mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 10 = (1 << 3) | 2, the string field 1. The cases below are fields 2 to 7 with wire
          // type 0, so each tag is the field number times 8.
          case 10: {
            this.messageId = input.readString();
            break;
          }
          // 16 = (2 << 3) | 0. readInt64 reads the full 64-bit varint.
          case 16: {
            this.storeId = input.readInt64();
            break;
          }
          case 24: {
            this.messageStatus = input.readInt64();
            break;
          }
          case 32: {
            this.total = input.readInt64();
            break;
          }
          case 40: {
            this.sendTotal = input.readInt64();
            break;
          }
          case 48: {
            this.readTotal = input.readInt64();
            break;
          }
          // 56 = (7 << 3) | 0, the last field of this message.
          case 56: {
            this.gid = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed data. Inside a QMessage this message
     * is instead parsed through readMessage, which calls mergeFrom directly.
     */
    public static QMessageReceipt parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QMessageReceipt(), data);
    }

    public static QMessageReceipt parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QMessageReceipt().mergeFrom(input);
    }
  }

  /**
   * QMessage is the payload of envelope case 2. Strings and integers sit alongside six embedded
   * messages: type info, from, to, hint, receipt and request. Each embedded message is null when
   * absent. from and to share the QUID type but use different field numbers, 7 and 8.
   */
  public static final class QMessage extends MessageNano {

    public String mId;
    public String messageId;
    public long gid;
    public long createTime;
    public long storeId;
    /**
     * Embedded message fields default to null and are written only when non-null. An empty but
     * non-null message is still written as a tag and a zero length, so null and empty differ on
     * the wire even though they parse back alike.
     */
    public QMessageTypeInfo msgTypeInfo;
    public QUID from;
    public QUID to;
    public int encType;
    public int sessionType;
    public QMessageHint msgHint;
    public String businessType;
    public QMessageReceipt msgReceipt;
    public String bodyContent;
    public QMessageRequest msgRequest;

    public QMessage() {
      clear();
    }

    /**
     * Embedded messages are dropped to null, not cleared in place. Any QUID or receipt object a
     * caller still references keeps its contents.
     */
    public QMessage clear() {
      mId = "";
      messageId = "";
      gid = 0L;
      createTime = 0L;
      storeId = 0L;
      msgTypeInfo = null;
      from = null;
      to = null;
      encType = 0;
      sessionType = 0;
      msgHint = null;
      businessType = "";
      msgReceipt = null;
      bodyContent = "";
      msgRequest = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Fields are written in ascending number order, 1 to 15, matching computeSerializedSize one
      // condition at a time. Embedded messages go through writeMessage, which writes their own
      // size as a length prefix first.
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (!this.messageId.equals("")) {
        output.writeString(2, this.messageId);
      }
      if (this.gid != 0L) {
        output.writeInt64(3, this.gid);
      }
      if (this.createTime != 0L) {
        output.writeInt64(4, this.createTime);
      }
      if (this.storeId != 0L) {
        output.writeInt64(5, this.storeId);
      }
      // writeMessage asks msgTypeInfo for its size to write the length prefix, then calls its
      // writeTo. The nested class's two methods must therefore agree, just as this class's do.
      if (this.msgTypeInfo != null) {
        output.writeMessage(6, this.msgTypeInfo);
      }
      if (this.from != null) {
        output.writeMessage(7, this.from);
      }
      if (this.to != null) {
        output.writeMessage(8, this.to);
      }
      if (this.encType != 0) {
        output.writeInt32(9, this.encType);
      }
      if (this.sessionType != 0) {
        output.writeInt32(10, this.sessionType);
      }
      if (this.msgHint != null) {
        output.writeMessage(11, this.msgHint);
      }
      if (!this.businessType.equals("")) {
        output.writeString(12, this.businessType);
      }
      if (this.msgReceipt != null) {
        output.writeMessage(13, this.msgReceipt);
      }
      if (!this.bodyContent.equals("")) {
        output.writeString(14, this.bodyContent);
      }
      if (this.msgRequest != null) {
        output.writeMessage(15, this.msgRequest);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Every term here corresponds to one branch of writeTo, with the same field number and type.
      // A field added to one method without the other would make the length prefix written by an
      // enclosing message wrong.
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (!this.messageId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.messageId);
      }
      if (this.gid != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.gid);
      }
      if (this.createTime != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.createTime);
      }
      if (this.storeId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(5, this.storeId);
      }
      if (this.msgTypeInfo != null) {
        // computeMessageSize counts the tag, the length varint and the nested size. Example: a
        // from QUID whose user is "ab" (4 bytes) adds 1 + 1 + 4 = 6 bytes as field 7.
        size += CodedOutputByteBufferNano.computeMessageSize(6, this.msgTypeInfo);
      }
      if (this.from != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(7, this.from);
      }
      if (this.to != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, this.to);
      }
      if (this.encType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(9, this.encType);
      }
      if (this.sessionType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(10, this.sessionType);
      }
      if (this.msgHint != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(11, this.msgHint);
      }
      if (!this.businessType.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(12, this.businessType);
      }
      if (this.msgReceipt != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(13, this.msgReceipt);
      }
      if (!this.bodyContent.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(14, this.bodyContent);
      }
      if (this.msgRequest != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(15, this.msgRequest);
      }
      return size;
    }

    @Override
    public QMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
      // Embedded messages are parsed into existing objects when present, while strings and
      // integers are overwritten, so the last occurrence wins only for the scalar fields.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          case 18: {
            this.messageId = input.readString();
            break;
          }
          case 24: {
            this.gid = input.readInt64();
            break;
          }
          case 32: {
            this.createTime = input.readInt64();
            break;
          }
          case 40: {
            this.storeId = input.readInt64();
            break;
          }
          // 50 = (6 << 3) | 2. If msgTypeInfo already exists, readMessage merges into it instead
          // of replacing it. Two occurrences of field 6 therefore combine, with later scalars
          // overriding earlier ones.
          case 50: {
            if (this.msgTypeInfo == null) {
              this.msgTypeInfo = new QMessageTypeInfo();
            }
            input.readMessage(this.msgTypeInfo);
            break;
          }
          // from is field 7 (tag 58) and to is field 8 (tag 66), and both parse into QUID. Reusing
          // an existing object means that calling mergeFrom on a populated QMessage keeps the QUID
          // fields the input does not set.
          case 58: {
            if (this.from == null) {
              this.from = new QUID();
            }
            input.readMessage(this.from);
            break;
          }
          case 66: {
            if (this.to == null) {
              this.to = new QUID();
            }
            input.readMessage(this.to);
            break;
          }
          // 72 = (9 << 3) | 0 and, below, 80 = (10 << 3) | 0, the two int32 varints.
          case 72: {
            this.encType = input.readInt32();
            break;
          }
          case 80: {
            this.sessionType = input.readInt32();
            break;
          }
          // 90 = (11 << 3) | 2. The hint object is created only on first sight, then merged into
          // on later occurrences.
          case 90: {
            if (this.msgHint == null) {
              this.msgHint = new QMessageHint();
            }
            input.readMessage(this.msgHint);
            break;
          }
          case 98: {
            this.businessType = input.readString();
            break;
          }
          case 106: {
            if (this.msgReceipt == null) {
              this.msgReceipt = new QMessageReceipt();
            }
            input.readMessage(this.msgReceipt);
            break;
          }
          // 114 = (14 << 3) | 2. bodyContent is read as one UTF-8 string, and a repeated field 14
          // replaces it.
          case 114: {
            this.bodyContent = input.readString();
            break;
          }
          // 122 = (15 << 3) | 2, the largest tag in QMessage. Field numbers up to 15 still encode
          // their tag in a single byte.
          case 122: {
            if (this.msgRequest == null) {
              this.msgRequest = new QMessageRequest();
            }
            input.readMessage(this.msgRequest);
            break;
          }
        }
      }
    }

    /**
     * Throws InvalidProtocolBufferNanoException on malformed data. Inside the envelope, QMessage
     * is parsed through readMessage in QYOneMessage.mergeFrom instead of through this method.
     */
    public static QMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QMessage(), data);
    }

    public static QMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QMessage().mergeFrom(input);
    }
  }

  /**
   * QMessageResponse is envelope case 3. mId and messageId are fields 1 and 2, the same numbers as
   * in QMessage, but sessionType is field 3 here, not 10.
   */
  public static final class QMessageResponse extends MessageNano {

    public String mId;
    public String messageId;
    public int sessionType;

    public QMessageResponse() {
      clear();
    }

    public QMessageResponse clear() {
      mId = "";
      messageId = "";
      sessionType = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (!this.messageId.equals("")) {
        output.writeString(2, this.messageId);
      }
      // sessionType is field 3 (tag 24) here, while in QMessage it is field 10 (tag 80). Bytes of
      // one message therefore cannot be parsed as the other for this value.
      if (this.sessionType != 0) {
        output.writeInt32(3, this.sessionType);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (!this.messageId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.messageId);
      }
      if (this.sessionType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, this.sessionType);
      }
      return size;
    }

    @Override
    public QMessageResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          case 18: {
            this.messageId = input.readString();
            break;
          }
          // 24 = (3 << 3) | 0. readInt32 keeps the low 32 bits of the varint.
          case 24: {
            this.sessionType = input.readInt32();
            break;
          }
        }
      }
    }

    public static QMessageResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QMessageResponse(), data);
    }

    public static QMessageResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QMessageResponse().mergeFrom(input);
    }
  }

  /**
   * QDevice holds seven string fields, 1 to 7, each skipped when empty. QAuth embeds it as field 8
   * (tag 66).
   */
  public static final class QDevice extends MessageNano {

    public String deviceId;
    public String deviceModel;
    public String platform;
    public String pushToken;
    public String pushDevice;
    public String deviceName;
    public String os;

    public QDevice() {
      clear();
    }

    public QDevice clear() {
      deviceId = "";
      deviceModel = "";
      platform = "";
      pushToken = "";
      pushDevice = "";
      deviceName = "";
      os = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.deviceId.equals("")) {
        output.writeString(1, this.deviceId);
      }
      if (!this.deviceModel.equals("")) {
        output.writeString(2, this.deviceModel);
      }
      if (!this.platform.equals("")) {
        output.writeString(3, this.platform);
      }
      if (!this.pushToken.equals("")) {
        output.writeString(4, this.pushToken);
      }
      if (!this.pushDevice.equals("")) {
        output.writeString(5, this.pushDevice);
      }
      if (!this.deviceName.equals("")) {
        output.writeString(6, this.deviceName);
      }
      if (!this.os.equals("")) {
        output.writeString(7, this.os);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // A device with every string empty sizes to 0, yet QAuth still writes it as tag 66 plus a
      // zero length when the device is non-null.
      int size = super.computeSerializedSize();
      if (!this.deviceId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.deviceId);
      }
      if (!this.deviceModel.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.deviceModel);
      }
      if (!this.platform.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.platform);
      }
      if (!this.pushToken.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.pushToken);
      }
      if (!this.pushDevice.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, this.pushDevice);
      }
      if (!this.deviceName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, this.deviceName);
      }
      if (!this.os.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(7, this.os);
      }
      return size;
    }

    @Override
    public QDevice mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tags 10 through 58 step by 8, because each field n is (n << 3) | 2 and all seven are
          // length-delimited.
          case 10: {
            this.deviceId = input.readString();
            break;
          }
          case 18: {
            this.deviceModel = input.readString();
            break;
          }
          case 26: {
            this.platform = input.readString();
            break;
          }
          case 34: {
            this.pushToken = input.readString();
            break;
          }
          case 42: {
            this.pushDevice = input.readString();
            break;
          }
          case 50: {
            this.deviceName = input.readString();
            break;
          }
          case 58: {
            this.os = input.readString();
            break;
          }
        }
      }
    }

    public static QDevice parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QDevice(), data);
    }

    public static QDevice parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QDevice().mergeFrom(input);
    }
  }

  /**
   * QAuth is envelope case 4. It holds nine string fields plus one embedded QDevice at field 8.
   * Parsing reuses an existing device object, so merging two QAuth inputs combines their device
   * fields.
   */
  public static final class QAuth extends MessageNano {

    public String mId;
    public String appVersion;
    public String type;
    public String userId;
    public String authstr;
    public String loginType;
    public String domain;
    public QDevice device;
    public String business;
    public String extra;

    public QAuth() {
      clear();
    }

    public QAuth clear() {
      mId = "";
      appVersion = "";
      type = "";
      userId = "";
      authstr = "";
      loginType = "";
      domain = "";
      // The device is dropped to null rather than cleared, matching the null check that controls
      // whether field 8 is written.
      device = null;
      business = "";
      extra = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (!this.appVersion.equals("")) {
        output.writeString(2, this.appVersion);
      }
      if (!this.type.equals("")) {
        output.writeString(3, this.type);
      }
      if (!this.userId.equals("")) {
        output.writeString(4, this.userId);
      }
      if (!this.authstr.equals("")) {
        output.writeString(5, this.authstr);
      }
      if (!this.loginType.equals("")) {
        output.writeString(6, this.loginType);
      }
      if (!this.domain.equals("")) {
        output.writeString(7, this.domain);
      }
      // device stays null unless set. When it is null no field 8 is written, and a parsed QAuth
      // without field 8 also has device null, so readers must check it before dereferencing.
      if (this.device != null) {
        output.writeMessage(8, this.device);
      }
      if (!this.business.equals("")) {
        output.writeString(9, this.business);
      }
      if (!this.extra.equals("")) {
        output.writeString(10, this.extra);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // The terms run in the same field order as writeTo, 1 to 10. Only the device term depends on
      // a nested computeSerializedSize.
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (!this.appVersion.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.appVersion);
      }
      if (!this.type.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.type);
      }
      if (!this.userId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.userId);
      }
      if (!this.authstr.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, this.authstr);
      }
      if (!this.loginType.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, this.loginType);
      }
      if (!this.domain.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(7, this.domain);
      }
      if (this.device != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, this.device);
      }
      if (!this.business.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(9, this.business);
      }
      if (!this.extra.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(10, this.extra);
      }
      return size;
    }

    @Override
    public QAuth mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          case 18: {
            this.appVersion = input.readString();
            break;
          }
          case 26: {
            this.type = input.readString();
            break;
          }
          case 34: {
            this.userId = input.readString();
            break;
          }
          case 42: {
            this.authstr = input.readString();
            break;
          }
          case 50: {
            this.loginType = input.readString();
            break;
          }
          case 58: {
            this.domain = input.readString();
            break;
          }
          // 66 = (8 << 3) | 2. The device is created on first occurrence and merged into
          // afterwards.
          case 66: {
            if (this.device == null) {
              this.device = new QDevice();
            }
            input.readMessage(this.device);
            break;
          }
          case 74: {
            this.business = input.readString();
            break;
          }
          // 82 = (10 << 3) | 2, field 10, the highest in QAuth.
          case 82: {
            this.extra = input.readString();
            break;
          }
        }
      }
    }

    public static QAuth parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QAuth(), data);
    }

    public static QAuth parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QAuth().mergeFrom(input);
    }
  }

  /**
   * QAuthResponse is envelope case 5 and holds five string fields, 1 to 5, each skipped when
   * empty. Its code is a string, unlike the int32 type field in QError.
   */
  public static final class QAuthResponse extends MessageNano {

    public String mId;
    public String code;
    public String msg;
    public String sessionId;
    public String hydratoken;

    public QAuthResponse() {
      clear();
    }

    public QAuthResponse clear() {
      mId = "";
      code = "";
      msg = "";
      sessionId = "";
      hydratoken = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      // An empty code is not written, so a receiver reads an empty code both when the sender set
      // it empty and when it left it out.
      if (!this.code.equals("")) {
        output.writeString(2, this.code);
      }
      if (!this.msg.equals("")) {
        output.writeString(3, this.msg);
      }
      if (!this.sessionId.equals("")) {
        output.writeString(4, this.sessionId);
      }
      if (!this.hydratoken.equals("")) {
        output.writeString(5, this.hydratoken);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (!this.code.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.code);
      }
      if (!this.msg.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.msg);
      }
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.sessionId);
      }
      if (!this.hydratoken.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, this.hydratoken);
      }
      return size;
    }

    @Override
    public QAuthResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          case 18: {
            this.code = input.readString();
            break;
          }
          case 26: {
            this.msg = input.readString();
            break;
          }
          case 34: {
            this.sessionId = input.readString();
            break;
          }
          // 42 = (5 << 3) | 2. hydratoken is read as a string like the others.
          case 42: {
            this.hydratoken = input.readString();
            break;
          }
        }
      }
    }

    public static QAuthResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QAuthResponse(), data);
    }

    public static QAuthResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QAuthResponse().mergeFrom(input);
    }
  }

  /**
   * QPing is envelope case 6 and holds a single string field 1. With mId empty it serializes to
   * zero bytes, and the envelope then carries only tag 50 and a length of 0.
   */
  public static final class QPing extends MessageNano {

    public String mId;

    public QPing() {
      clear();
    }

    public QPing clear() {
      mId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      return size;
    }

    @Override
    public QPing mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // 10 = (1 << 3) | 2. Every other tag is skipped.
          case 10: {
            this.mId = input.readString();
            break;
          }
        }
      }
    }

    public static QPing parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QPing(), data);
    }

    public static QPing parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QPing().mergeFrom(input);
    }
  }

  /**
   * QPong is envelope case 7 and has the same single-field layout as QPing. The two are told apart
   * only by their envelope field number, 6 versus 7, so bytes of one parse cleanly as the other.
   */
  public static final class QPong extends MessageNano {

    public String mId;

    public QPong() {
      clear();
    }

    public QPong clear() {
      mId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      return size;
    }

    @Override
    public QPong mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
        }
      }
    }

    public static QPong parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QPong(), data);
    }

    public static QPong parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QPong().mergeFrom(input);
    }
  }

  /**
   * QCommand is envelope case 8. from and to are QUID messages at fields 2 and 3, followed by
   * strings, an int32 type at field 7 and two int64 fields at 9 and 10.
   */
  public static final class QCommand extends MessageNano {

    public String mId;
    public QUID from;
    public QUID to;
    public String content;
    public String cmdId;
    public String business;
    public int type;
    public String extTypeName;
    public long createTime;
    public long gid;

    public QCommand() {
      clear();
    }

    public QCommand clear() {
      mId = "";
      // from and to are set to null, so the next writeTo omits fields 2 and 3 until new QUID
      // objects are assigned.
      from = null;
      to = null;
      content = "";
      cmdId = "";
      business = "";
      type = 0;
      extTypeName = "";
      createTime = 0L;
      gid = 0L;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (this.from != null) {
        output.writeMessage(2, this.from);
      }
      if (this.to != null) {
        output.writeMessage(3, this.to);
      }
      if (!this.content.equals("")) {
        output.writeString(4, this.content);
      }
      if (!this.cmdId.equals("")) {
        output.writeString(5, this.cmdId);
      }
      if (!this.business.equals("")) {
        output.writeString(6, this.business);
      }
      // A type of 0 is not written, so a command of type 0 and one with no type parse identically.
      if (this.type != 0) {
        output.writeInt32(7, this.type);
      }
      if (!this.extTypeName.equals("")) {
        output.writeString(8, this.extTypeName);
      }
      if (this.createTime != 0L) {
        output.writeInt64(9, this.createTime);
      }
      if (this.gid != 0L) {
        output.writeInt64(10, this.gid);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // Embedded from and to are counted through computeMessageSize, which includes their tag and
      // length prefix. The remaining terms are plain field sizes.
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (this.from != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, this.from);
      }
      if (this.to != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, this.to);
      }
      if (!this.content.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.content);
      }
      if (!this.cmdId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, this.cmdId);
      }
      if (!this.business.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, this.business);
      }
      if (this.type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(7, this.type);
      }
      if (!this.extTypeName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.extTypeName);
      }
      if (this.createTime != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(9, this.createTime);
      }
      if (this.gid != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(10, this.gid);
      }
      return size;
    }

    @Override
    public QCommand mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          // 18 = (2 << 3) | 2. Field 2 here is the embedded from, not a string as in QUID.
          case 18: {
            if (this.from == null) {
              this.from = new QUID();
            }
            input.readMessage(this.from);
            break;
          }
          case 26: {
            if (this.to == null) {
              this.to = new QUID();
            }
            input.readMessage(this.to);
            break;
          }
          case 34: {
            this.content = input.readString();
            break;
          }
          case 42: {
            this.cmdId = input.readString();
            break;
          }
          case 50: {
            this.business = input.readString();
            break;
          }
          // 56 = (7 << 3) | 0, the int32 type.
          case 56: {
            this.type = input.readInt32();
            break;
          }
          case 66: {
            this.extTypeName = input.readString();
            break;
          }
          case 72: {
            this.createTime = input.readInt64();
            break;
          }
          // 80 = (10 << 3) | 0, gid as a varint.
          case 80: {
            this.gid = input.readInt64();
            break;
          }
        }
      }
    }

    public static QCommand parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QCommand(), data);
    }

    public static QCommand parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QCommand().mergeFrom(input);
    }
  }

  /**
   * QCommandResponse is envelope case 9 and holds a single string field 1.
   */
  public static final class QCommandResponse extends MessageNano {

    public String mId;

    public QCommandResponse() {
      clear();
    }

    public QCommandResponse clear() {
      mId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      return size;
    }

    @Override
    public QCommandResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
        }
      }
    }

    public static QCommandResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QCommandResponse(), data);
    }

    public static QCommandResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QCommandResponse().mergeFrom(input);
    }
  }

  /**
   * QError is envelope case 10. It holds an int32 field 2 between two string fields.
   */
  public static final class QError extends MessageNano {

    public String mId;
    public int type;
    public String errorInfo;

    public QError() {
      clear();
    }

    public QError clear() {
      mId = "";
      type = 0;
      errorInfo = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      // A type of 0 is omitted, so receivers see 0 both for an explicit 0 and for a missing type.
      if (this.type != 0) {
        output.writeInt32(2, this.type);
      }
      if (!this.errorInfo.equals("")) {
        output.writeString(3, this.errorInfo);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (this.type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, this.type);
      }
      if (!this.errorInfo.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.errorInfo);
      }
      return size;
    }

    @Override
    public QError mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          // 16 = (2 << 3) | 0, the int32 type.
          case 16: {
            this.type = input.readInt32();
            break;
          }
          case 26: {
            this.errorInfo = input.readString();
            break;
          }
        }
      }
    }

    public static QError parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QError(), data);
    }

    public static QError parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QError().mergeFrom(input);
    }
  }

  /**
   * QLogout is envelope case 11 and holds strings at fields 1 and 2.
   */
  public static final class QLogout extends MessageNano {

    public String mId;
    public String sessionId;

    public QLogout() {
      clear();
    }

    public QLogout clear() {
      mId = "";
      sessionId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (!this.sessionId.equals("")) {
        output.writeString(2, this.sessionId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.sessionId);
      }
      return size;
    }

    @Override
    public QLogout mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          // 18 = (2 << 3) | 2, sessionId.
          case 18: {
            this.sessionId = input.readString();
            break;
          }
        }
      }
    }

    public static QLogout parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QLogout(), data);
    }

    public static QLogout parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QLogout().mergeFrom(input);
    }
  }

  /**
   * QLogoutResponse is envelope case 12 and holds a single string field 1.
   */
  public static final class QLogoutResponse extends MessageNano {

    public String mId;

    public QLogoutResponse() {
      clear();
    }

    public QLogoutResponse clear() {
      mId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      return size;
    }

    @Override
    public QLogoutResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
        }
      }
    }

    public static QLogoutResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QLogoutResponse(), data);
    }

    public static QLogoutResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QLogoutResponse().mergeFrom(input);
    }
  }

  /**
   * QNotice is envelope case 13. It has the same kinds of fields as QCommand but numbers them
   * differently: createTime is 2, gid 4, from 5, to 6 and type 9. A QCommand's bytes therefore do
   * not parse as a QNotice.
   */
  public static final class QNotice extends MessageNano {

    public String mId;
    public long createTime;
    public String business;
    public long gid;
    public QUID from;
    public QUID to;
    public String content;
    public String noticeId;
    public int type;
    public String extTypeName;

    public QNotice() {
      clear();
    }

    public QNotice clear() {
      mId = "";
      createTime = 0L;
      business = "";
      gid = 0L;
      from = null;
      to = null;
      content = "";
      noticeId = "";
      type = 0;
      extTypeName = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (this.createTime != 0L) {
        output.writeInt64(2, this.createTime);
      }
      if (!this.business.equals("")) {
        output.writeString(3, this.business);
      }
      if (this.gid != 0L) {
        output.writeInt64(4, this.gid);
      }
      if (this.from != null) {
        output.writeMessage(5, this.from);
      }
      if (this.to != null) {
        output.writeMessage(6, this.to);
      }
      if (!this.content.equals("")) {
        output.writeString(7, this.content);
      }
      if (!this.noticeId.equals("")) {
        output.writeString(8, this.noticeId);
      }
      if (this.type != 0) {
        output.writeInt32(9, this.type);
      }
      if (!this.extTypeName.equals("")) {
        output.writeString(10, this.extTypeName);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // The order here follows the field numbers, which differ from the declaration order of the
      // same fields in QCommand.
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (this.createTime != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.createTime);
      }
      if (!this.business.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.business);
      }
      if (this.gid != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.gid);
      }
      if (this.from != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, this.from);
      }
      if (this.to != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(6, this.to);
      }
      if (!this.content.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(7, this.content);
      }
      if (!this.noticeId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.noticeId);
      }
      if (this.type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(9, this.type);
      }
      if (!this.extTypeName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(10, this.extTypeName);
      }
      return size;
    }

    @Override
    public QNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          case 16: {
            this.createTime = input.readInt64();
            break;
          }
          case 26: {
            this.business = input.readString();
            break;
          }
          case 32: {
            this.gid = input.readInt64();
            break;
          }
          // 42 = (5 << 3) | 2, from as an embedded QUID. Tag 50 below is to, at field 6.
          case 42: {
            if (this.from == null) {
              this.from = new QUID();
            }
            input.readMessage(this.from);
            break;
          }
          case 50: {
            if (this.to == null) {
              this.to = new QUID();
            }
            input.readMessage(this.to);
            break;
          }
          case 58: {
            this.content = input.readString();
            break;
          }
          case 66: {
            this.noticeId = input.readString();
            break;
          }
          case 72: {
            this.type = input.readInt32();
            break;
          }
          // 82 = (10 << 3) | 2. Tag 74, which would be field 9 sent as length-delimited, is not
          // matched, because type is expected as a varint at tag 72. A field 9 sent with the wrong
          // wire type is therefore skipped.
          case 82: {
            this.extTypeName = input.readString();
            break;
          }
        }
      }
    }

    public static QNotice parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QNotice(), data);
    }

    public static QNotice parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QNotice().mergeFrom(input);
    }
  }

  /**
   * QNoticeResponse is envelope case 14 and holds a single string field 1.
   */
  public static final class QNoticeResponse extends MessageNano {

    public String mId;

    public QNoticeResponse() {
      clear();
    }

    public QNoticeResponse clear() {
      mId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      return size;
    }

    @Override
    public QNoticeResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
        }
      }
    }

    public static QNoticeResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QNoticeResponse(), data);
    }

    public static QNoticeResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QNoticeResponse().mergeFrom(input);
    }
  }

  /**
   * QNegotiation is envelope case 15. It holds string field 1 and a bool field 2 that is written
   * only when true.
   */
  public static final class QNegotiation extends MessageNano {

    public String mId;
    public boolean supportTLS;

    public QNegotiation() {
      clear();
    }

    public QNegotiation clear() {
      mId = "";
      supportTLS = false;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (this.supportTLS) {
        output.writeBool(2, this.supportTLS);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (this.supportTLS) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.supportTLS);
      }
      return size;
    }

    @Override
    public QNegotiation mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          // 16 = (2 << 3) | 0. Any non-zero varint reads as true.
          case 16: {
            this.supportTLS = input.readBool();
            break;
          }
        }
      }
    }

    public static QNegotiation parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QNegotiation(), data);
    }

    public static QNegotiation parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QNegotiation().mergeFrom(input);
    }
  }

  /**
   * QNegotiationResponse is envelope case 16. Its bool field 2 (tag 16) is omitted when false, so
   * a response with needTLS false carries only mId.
   */
  public static final class QNegotiationResponse extends MessageNano {

    public String mId;
    public boolean needTLS;

    public QNegotiationResponse() {
      clear();
    }

    public QNegotiationResponse clear() {
      mId = "";
      needTLS = false;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.mId.equals("")) {
        output.writeString(1, this.mId);
      }
      if (this.needTLS) {
        output.writeBool(2, this.needTLS);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.mId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
      }
      if (this.needTLS) {
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.needTLS);
      }
      return size;
    }

    @Override
    public QNegotiationResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.mId = input.readString();
            break;
          }
          case 16: {
            this.needTLS = input.readBool();
            break;
          }
        }
      }
    }

    public static QNegotiationResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QNegotiationResponse(), data);
    }

    public static QNegotiationResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QNegotiationResponse().mergeFrom(input);
    }
  }

  /**
   * QYOneMessage is the envelope. It holds a string version at field 1 and a oneof over fields 2
   * to 16, kept as one Object plus a case number. Each set call replaces whatever element was held
   * before.
   */
  public static final class QYOneMessage extends MessageNano {

    /**
     * 0 means no element is held. Otherwise the value equals the field number of the held message,
     * from 2 to 16. element_ holds an instance of the matching class, and the getters cast it
     * according to this number, so the two must change together.
     */
    private int elementCase_ = 0;
    private Object element_;

    /**
     * Returns 0 when no element is held. It never returns 1, because field 1 is version, which
     * sits outside the oneof.
     */
    public int getElementCase() {
      return this.elementCase_;
    }

    /**
     * Drops the held element and resets the case. version is left unchanged, unlike in clear.
     */
    public QYOneMessage clearElement() {
      this.elementCase_ = 0;
      this.element_ = null;
      return this;
    }

    /**
     * This is a case check only. It returns false after the element has been replaced by any other
     * type.
     */
    public boolean hasMsg() {
      return this.elementCase_ == 2;
    }

    /**
     * Returns null when a different element or none is held, rather than a default instance.
     * Callers should test hasMsg or getElementCase first.
     */
    public QMessage getMsg() {
      if (this.elementCase_ == 2) {
        return (QMessage) this.element_;
      }
      return null;
    }

    /**
     * Null is rejected because a null element with a non-zero case would pass null to writeMessage
     * in writeTo. The object is stored as given, so later changes to it appear in the envelope.
     */
    public QYOneMessage setMsg(QMessage value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 2;
      this.element_ = value;
      return this;
    }

    public boolean hasMsgrsp() {
      return this.elementCase_ == 3;
    }

    public QMessageResponse getMsgrsp() {
      if (this.elementCase_ == 3) {
        return (QMessageResponse) this.element_;
      }
      return null;
    }

    /**
     * Replaces any previously held element. Example: calling setMsg then setMsgrsp leaves getMsg
     * returning null and getElementCase returning 3.
     */
    public QYOneMessage setMsgrsp(QMessageResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 3;
      this.element_ = value;
      return this;
    }

    public boolean hasAuth() {
      return this.elementCase_ == 4;
    }

    public QAuth getAuth() {
      if (this.elementCase_ == 4) {
        return (QAuth) this.element_;
      }
      return null;
    }

    public QYOneMessage setAuth(QAuth value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 4;
      this.element_ = value;
      return this;
    }

    public boolean hasAuthrsp() {
      return this.elementCase_ == 5;
    }

    public QAuthResponse getAuthrsp() {
      if (this.elementCase_ == 5) {
        return (QAuthResponse) this.element_;
      }
      return null;
    }

    public QYOneMessage setAuthrsp(QAuthResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 5;
      this.element_ = value;
      return this;
    }

    /**
     * The case number in these accessors must match the field number used in writeTo,
     * computeSerializedSize and mergeFrom. For ping that number is 6 in all four places.
     */
    public boolean hasPing() {
      return this.elementCase_ == 6;
    }

    public QPing getPing() {
      if (this.elementCase_ == 6) {
        return (QPing) this.element_;
      }
      return null;
    }

    public QYOneMessage setPing(QPing value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 6;
      this.element_ = value;
      return this;
    }

    public boolean hasPong() {
      return this.elementCase_ == 7;
    }

    public QPong getPong() {
      if (this.elementCase_ == 7) {
        return (QPong) this.element_;
      }
      return null;
    }

    public QYOneMessage setPong(QPong value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 7;
      this.element_ = value;
      return this;
    }

    public boolean hasCmd() {
      return this.elementCase_ == 8;
    }

    public QCommand getCmd() {
      if (this.elementCase_ == 8) {
        return (QCommand) this.element_;
      }
      return null;
    }

    public QYOneMessage setCmd(QCommand value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 8;
      this.element_ = value;
      return this;
    }

    public boolean hasCmdrsp() {
      return this.elementCase_ == 9;
    }

    public QCommandResponse getCmdrsp() {
      if (this.elementCase_ == 9) {
        return (QCommandResponse) this.element_;
      }
      return null;
    }

    public QYOneMessage setCmdrsp(QCommandResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 9;
      this.element_ = value;
      return this;
    }

    public boolean hasError() {
      return this.elementCase_ == 10;
    }

    public QError getError() {
      if (this.elementCase_ == 10) {
        return (QError) this.element_;
      }
      return null;
    }

    public QYOneMessage setError(QError value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 10;
      this.element_ = value;
      return this;
    }

    public boolean hasLogout() {
      return this.elementCase_ == 11;
    }

    public QLogout getLogout() {
      if (this.elementCase_ == 11) {
        return (QLogout) this.element_;
      }
      return null;
    }

    public QYOneMessage setLogout(QLogout value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 11;
      this.element_ = value;
      return this;
    }

    public boolean hasLogoutrsp() {
      return this.elementCase_ == 12;
    }

    public QLogoutResponse getLogoutrsp() {
      if (this.elementCase_ == 12) {
        return (QLogoutResponse) this.element_;
      }
      return null;
    }

    public QYOneMessage setLogoutrsp(QLogoutResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 12;
      this.element_ = value;
      return this;
    }

    public boolean hasNotice() {
      return this.elementCase_ == 13;
    }

    public QNotice getNotice() {
      if (this.elementCase_ == 13) {
        return (QNotice) this.element_;
      }
      return null;
    }

    public QYOneMessage setNotice(QNotice value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 13;
      this.element_ = value;
      return this;
    }

    public boolean hasNoticersp() {
      return this.elementCase_ == 14;
    }

    public QNoticeResponse getNoticersp() {
      if (this.elementCase_ == 14) {
        return (QNoticeResponse) this.element_;
      }
      return null;
    }

    public QYOneMessage setNoticersp(QNoticeResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 14;
      this.element_ = value;
      return this;
    }

    public boolean hasNeg() {
      return this.elementCase_ == 15;
    }

    public QNegotiation getNeg() {
      if (this.elementCase_ == 15) {
        return (QNegotiation) this.element_;
      }
      return null;
    }

    public QYOneMessage setNeg(QNegotiation value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 15;
      this.element_ = value;
      return this;
    }

    public boolean hasNegrsp() {
      return this.elementCase_ == 16;
    }

    public QNegotiationResponse getNegrsp() {
      if (this.elementCase_ == 16) {
        return (QNegotiationResponse) this.element_;
      }
      return null;
    }

    public QYOneMessage setNegrsp(QNegotiationResponse value) {
      if (value == null) {
        throw new NullPointerException();
      }
      this.elementCase_ = 16;
      this.element_ = value;
      return this;
    }

    /**
     * This is field 1 of the envelope. It is declared after the oneof accessors but written first.
     */
    public String version;

    public QYOneMessage() {
      clear();
    }

    /**
     * Resets version, then the oneof through clearElement, so a cleared envelope reports
     * getElementCase 0.
     */
    public QYOneMessage clear() {
      version = "";
      clearElement();
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.version.equals("")) {
        output.writeString(1, this.version);
      }
      // elementCase_ holds one value, so at most one of these branches writes and the envelope
      // never carries two elements. The cast to MessageNano holds for every case, because each
      // element class extends it.
      if (this.elementCase_ == 2) {
        output.writeMessage(2, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 3) {
        output.writeMessage(3, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 4) {
        output.writeMessage(4, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 5) {
        output.writeMessage(5, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 6) {
        output.writeMessage(6, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 7) {
        output.writeMessage(7, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 8) {
        output.writeMessage(8, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 9) {
        output.writeMessage(9, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 10) {
        output.writeMessage(10, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 11) {
        output.writeMessage(11, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 12) {
        output.writeMessage(12, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 13) {
        output.writeMessage(13, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 14) {
        output.writeMessage(14, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 15) {
        output.writeMessage(15, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 16) {
        output.writeMessage(16, (MessageNano) this.element_);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.version.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.version);
      }
      // The same one-branch rule applies here. Example: a QPing with an empty mId adds 2 bytes,
      // tag 50 and length 0.
      if (this.elementCase_ == 2) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 3) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 4) {
        size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 5) {
        size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 6) {
        size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 7) {
        size += CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 8) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 9) {
        size += CodedOutputByteBufferNano.computeMessageSize(9, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 10) {
        size += CodedOutputByteBufferNano.computeMessageSize(10, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 11) {
        size += CodedOutputByteBufferNano.computeMessageSize(11, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 12) {
        size += CodedOutputByteBufferNano.computeMessageSize(12, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 13) {
        size += CodedOutputByteBufferNano.computeMessageSize(13, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 14) {
        size += CodedOutputByteBufferNano.computeMessageSize(14, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 15) {
        size += CodedOutputByteBufferNano.computeMessageSize(15, (MessageNano) this.element_);
      }
      if (this.elementCase_ == 16) {
        size += CodedOutputByteBufferNano.computeMessageSize(16, (MessageNano) this.element_);
      }
      return size;
    }

    @Override
    public QYOneMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            this.version = input.readString();
            break;
          }
          // For field 2, an existing QMessage is merged into. Otherwise a new one replaces
          // whatever element was held. When the input carries several element fields, the last one
          // wins and earlier ones are discarded. The case is updated after the read.
          case 18: {
            if (this.elementCase_ != 2) {
              this.element_ = new QMessage();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 2;
            break;
          }
          case 26: {
            if (this.elementCase_ != 3) {
              this.element_ = new QMessageResponse();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 3;
            break;
          }
          case 34: {
            if (this.elementCase_ != 4) {
              this.element_ = new QAuth();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 4;
            break;
          }
          case 42: {
            if (this.elementCase_ != 5) {
              this.element_ = new QAuthResponse();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 5;
            break;
          }
          case 50: {
            if (this.elementCase_ != 6) {
              this.element_ = new QPing();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 6;
            break;
          }
          case 58: {
            if (this.elementCase_ != 7) {
              this.element_ = new QPong();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 7;
            break;
          }
          case 66: {
            if (this.elementCase_ != 8) {
              this.element_ = new QCommand();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 8;
            break;
          }
          case 74: {
            if (this.elementCase_ != 9) {
              this.element_ = new QCommandResponse();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 9;
            break;
          }
          case 82: {
            if (this.elementCase_ != 10) {
              this.element_ = new QError();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 10;
            break;
          }
          case 90: {
            if (this.elementCase_ != 11) {
              this.element_ = new QLogout();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 11;
            break;
          }
          case 98: {
            if (this.elementCase_ != 12) {
              this.element_ = new QLogoutResponse();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 12;
            break;
          }
          case 106: {
            if (this.elementCase_ != 13) {
              this.element_ = new QNotice();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 13;
            break;
          }
          case 114: {
            if (this.elementCase_ != 14) {
              this.element_ = new QNoticeResponse();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 14;
            break;
          }
          case 122: {
            if (this.elementCase_ != 15) {
              this.element_ = new QNegotiation();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 15;
            break;
          }
          // 130 = (16 << 3) | 2. Field 16 is the first field whose tag needs two varint bytes.
          // readTag returns the decoded value, so the switch compares against 130.
          case 130: {
            if (this.elementCase_ != 16) {
              this.element_ = new QNegotiationResponse();
            }
            input.readMessage((MessageNano) this.element_);
            this.elementCase_ = 16;
            break;
          }
        }
      }
    }

    /**
     * Parses a whole envelope and throws InvalidProtocolBufferNanoException on malformed data. An
     * input with no element fields yields getElementCase 0, with only version possibly set.
     */
    public static QYOneMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QYOneMessage(), data);
    }

    /**
     * Reads until readTag returns 0. The caller must bound the input to a single envelope when a
     * stream holds several.
     */
    public static QYOneMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new QYOneMessage().mergeFrom(input);
    }
  }

}
