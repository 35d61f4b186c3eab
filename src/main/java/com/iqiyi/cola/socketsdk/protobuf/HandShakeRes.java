package com.iqiyi.cola.socketsdk.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

public final class HandShakeRes {
    private static final com.google.protobuf.Descriptors.Descriptor msgDescriptor;
    private static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable fieldAccessorTable;
    private static com.google.protobuf.Descriptors.FileDescriptor fileDescriptor;

    static {
        String[] descriptorData = new String[]{"\n\u0016HandShakeResMsg2.proto\"\u00A5\u0001\n\u0003Msg\u0012\u0012\n\nexpireTime\u0018\u0001 \u0001(\u0003\u0012\u0019\n\u0011heartbeatInterval\u0018\u0002 \u0001(\u0005\u0012\u0013\n\u000bkcpRetryNum\u0018\u0003 \u0001(\u0005\u0012\u0014\n\ffixedChannel\u0018\u0004 \u0001(\u0005\u0012\u0016\n\u000ekcpRetryTimeMs\u0018\u0005 \u0001(\u0005\u0012\u0018\n\u0010heartbeatOutTime\u0018\u0006 \u0001(\u0005\u0012\u0012\n\nmsgOutTime\u0018\u0007 \u0001(\u0005B\u0011\n\u0000B\rHandShakeRes2b\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                HandShakeRes.fileDescriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        msgDescriptor = (Descriptors.Descriptor)getFileDescriptor().getMessageTypes().get(0);
        fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(msgDescriptor, new String[]{"ExpireTime", "HeartbeatInterval", "KcpRetryNum", "FixedChannel", "KcpRetryTimeMs", "HeartbeatOutTime", "MsgOutTime"});
    }


    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }


    public static final class Msg extends GeneratedMessageV3 implements MsgOrBuilder {
        private static final long serialVersionUID = 0L;
        public static final int EXPIRETIME_FIELD_NUMBER = 1;
        private long expireTime_;
        public static final int HEARTBEATINTERVAL_FIELD_NUMBER = 2;
        private int heartbeatInterval_;
        public static final int KCPRETRYNUM_FIELD_NUMBER = 3;
        private int kcpRetryNum_;
        public static final int FIXEDCHANNEL_FIELD_NUMBER = 4;
        private int fixedChannel_;
        public static final int KCPRETRYTIMEMS_FIELD_NUMBER = 5;
        private int kcpRetryTimeMs_;
        public static final int HEARTBEATOUTTIME_FIELD_NUMBER = 6;
        private int heartbeatOutTime_;
        public static final int MSGOUTTIME_FIELD_NUMBER = 7;
        private int msgOutTime_;
        private byte memoizedIsInitialized;
        private static final Msg DEFAULT_INSTANCE = new Msg();
        private static final Parser<Msg> PARSER = new AbstractParser<Msg>() {
            public Msg parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Msg(input, extensionRegistry);
            }
        };

        private Msg(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private Msg() {
            this.memoizedIsInitialized = -1;
            this.expireTime_ = 0L;
            this.heartbeatInterval_ = 0;
            this.kcpRetryNum_ = 0;
            this.fixedChannel_ = 0;
            this.kcpRetryTimeMs_ = 0;
            this.heartbeatOutTime_ = 0;
            this.msgOutTime_ = 0;
        }


        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }



        private Msg(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if(extensionRegistry == null) {
                throw new NullPointerException();
            } else {
                UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
                boolean done = false;

                try {
                    while(!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.expireTime_ = input.readInt64();
                                break;
                            case 16:
                                this.heartbeatInterval_ = input.readInt32();
                                break;
                            case 24:
                                this.kcpRetryNum_ = input.readInt32();
                                break;
                            case 32:
                                this.fixedChannel_ = input.readInt32();
                                break;
                            case 40:
                                this.kcpRetryTimeMs_ = input.readInt32();
                                break;
                            case 48:
                                this.heartbeatOutTime_ = input.readInt32();
                                break;
                            default:
                                if(!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            case 56:
                                this.msgOutTime_ = input.readInt32();
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                } finally {
                    this.unknownFields = unknownFieldsBuilder.build();
                    this.makeExtensionsImmutable();
                }
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return msgDescriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return fieldAccessorTable.ensureFieldAccessorsInitialized(Msg.class, Builder.class);
        }

        public long getExpireTime() {
            return this.expireTime_;
        }

        public int getHeartbeatInterval() {
            return this.heartbeatInterval_;
        }

        public int getKcpRetryNum() {
            return this.kcpRetryNum_;
        }

        public int getFixedChannel() {
            return this.fixedChannel_;
        }

        public int getKcpRetryTimeMs() {
            return this.kcpRetryTimeMs_;
        }

        public int getHeartbeatOutTime() {
            return this.heartbeatOutTime_;
        }

        public int getMsgOutTime() {
            return this.msgOutTime_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if(isInitialized == 1) {
                return true;
            } else if(isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if(this.expireTime_ != 0L) {
                output.writeInt64(1, this.expireTime_);
            }

            if(this.heartbeatInterval_ != 0) {
                output.writeInt32(2, this.heartbeatInterval_);
            }

            if(this.kcpRetryNum_ != 0) {
                output.writeInt32(3, this.kcpRetryNum_);
            }

            if(this.fixedChannel_ != 0) {
                output.writeInt32(4, this.fixedChannel_);
            }

            if(this.kcpRetryTimeMs_ != 0) {
                output.writeInt32(5, this.kcpRetryTimeMs_);
            }

            if(this.heartbeatOutTime_ != 0) {
                output.writeInt32(6, this.heartbeatOutTime_);
            }

            if(this.msgOutTime_ != 0) {
                output.writeInt32(7, this.msgOutTime_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if(this.expireTime_ != 0L) {
                    size += CodedOutputStream.computeInt64Size(1, this.expireTime_);
                }

                if(this.heartbeatInterval_ != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.heartbeatInterval_);
                }

                if(this.kcpRetryNum_ != 0) {
                    size += CodedOutputStream.computeInt32Size(3, this.kcpRetryNum_);
                }

                if(this.fixedChannel_ != 0) {
                    size += CodedOutputStream.computeInt32Size(4, this.fixedChannel_);
                }

                if(this.kcpRetryTimeMs_ != 0) {
                    size += CodedOutputStream.computeInt32Size(5, this.kcpRetryTimeMs_);
                }

                if(this.heartbeatOutTime_ != 0) {
                    size += CodedOutputStream.computeInt32Size(6, this.heartbeatOutTime_);
                }

                if(this.msgOutTime_ != 0) {
                    size += CodedOutputStream.computeInt32Size(7, this.msgOutTime_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof Msg)) {
                return super.equals(obj);
            } else {
                Msg other = (Msg)obj;
                boolean result = true;
                result = result && this.getExpireTime() == other.getExpireTime();
                result = result && this.getHeartbeatInterval() == other.getHeartbeatInterval();
                result = result && this.getKcpRetryNum() == other.getKcpRetryNum();
                result = result && this.getFixedChannel() == other.getFixedChannel();
                result = result && this.getKcpRetryTimeMs() == other.getKcpRetryTimeMs();
                result = result && this.getHeartbeatOutTime() == other.getHeartbeatOutTime();
                result = result && this.getMsgOutTime() == other.getMsgOutTime();
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if(this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                byte hash = 41;
                int hashValue = 19 * hash + getDescriptor().hashCode();
                hashValue = 37 * hashValue + 1;
                hashValue = 53 * hashValue + Internal.hashLong(this.getExpireTime());
                hashValue = 37 * hashValue + 2;
                hashValue = 53 * hashValue + this.getHeartbeatInterval();
                hashValue = 37 * hashValue + 3;
                hashValue = 53 * hashValue + this.getKcpRetryNum();
                hashValue = 37 * hashValue + 4;
                hashValue = 53 * hashValue + this.getFixedChannel();
                hashValue = 37 * hashValue + 5;
                hashValue = 53 * hashValue + this.getKcpRetryTimeMs();
                hashValue = 37 * hashValue + 6;
                hashValue = 53 * hashValue + this.getHeartbeatOutTime();
                hashValue = 37 * hashValue + 7;
                hashValue = 53 * hashValue + this.getMsgOutTime();
                hashValue = 29 * hashValue + this.unknownFields.hashCode();
                this.memoizedHashCode = hashValue;
                return hashValue;
            }
        }

        public static Msg parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (Msg)PARSER.parseFrom(data);
        }

        public static Msg parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Msg)PARSER.parseFrom(data, extensionRegistry);
        }

        public static Msg parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (Msg)PARSER.parseFrom(data);
        }

        public static Msg parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Msg)PARSER.parseFrom(data, extensionRegistry);
        }

        public static Msg parseFrom(InputStream input) throws IOException {
            return (Msg)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Msg parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (Msg)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Msg parseDelimitedFrom(InputStream input) throws IOException {
            return (Msg)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Msg parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (Msg)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Msg parseFrom(CodedInputStream input) throws IOException {
            return (Msg)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Msg parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (Msg)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public HandShakeRes.Msg.Builder newBuilderForType() {
            return newBuilder();
        }

        public static HandShakeRes.Msg.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static HandShakeRes.Msg.Builder newBuilder(Msg prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public HandShakeRes.Msg.Builder toBuilder() {
            return this == DEFAULT_INSTANCE?new HandShakeRes.Msg.Builder():(new HandShakeRes.Msg.Builder()).mergeFrom(this);
        }

        protected HandShakeRes.Msg.Builder newBuilderForType(BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static Msg getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Msg> parser() {
            return PARSER;
        }

        public Parser<Msg> getParserForType() {
            return PARSER;
        }

        public Msg getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }


        public static final class Builder extends GeneratedMessageV3.Builder<HandShakeRes.Msg.Builder> implements HandShakeRes.MsgOrBuilder {
            private long expireTime_;
            private int heartbeatInterval_;
            private int kcpRetryNum_;
            private int fixedChannel_;
            private int kcpRetryTimeMs_;
            private int heartbeatOutTime_;
            private int msgOutTime_;

            public static final Descriptors.Descriptor getDescriptor() {
                return HandShakeRes.msgDescriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return HandShakeRes.fieldAccessorTable.ensureFieldAccessorsInitialized(HandShakeRes.Msg.class, HandShakeRes.Msg.Builder.class);
            }

            // Construct using HandShakeRes.Msg.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUseFieldBuilders = HandShakeRes.Msg.alwaysUseFieldBuilders;
            }

            public HandShakeRes.Msg.Builder clear() {
                super.clear();
                this.expireTime_ = 0L;
                this.heartbeatInterval_ = 0;
                this.kcpRetryNum_ = 0;
                this.fixedChannel_ = 0;
                this.kcpRetryTimeMs_ = 0;
                this.heartbeatOutTime_ = 0;
                this.msgOutTime_ = 0;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return HandShakeRes.msgDescriptor;
            }

            public HandShakeRes.Msg getDefaultInstanceForType() {
                return HandShakeRes.Msg.getDefaultInstance();
            }

            public HandShakeRes.Msg build() {
                HandShakeRes.Msg result = this.buildPartial();
                if(!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public HandShakeRes.Msg buildPartial() {
                HandShakeRes.Msg result = new HandShakeRes.Msg(this);
                result.expireTime_ = this.expireTime_;
                result.heartbeatInterval_ = this.heartbeatInterval_;
                result.kcpRetryNum_ = this.kcpRetryNum_;
                result.fixedChannel_ = this.fixedChannel_;
                result.kcpRetryTimeMs_ = this.kcpRetryTimeMs_;
                result.heartbeatOutTime_ = this.heartbeatOutTime_;
                result.msgOutTime_ = this.msgOutTime_;
                this.onBuilt();
                return result;
            }

            public HandShakeRes.Msg.Builder clone() {
                return (HandShakeRes.Msg.Builder)super.clone();
            }

            public HandShakeRes.Msg.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (HandShakeRes.Msg.Builder)super.setField(field, value);
            }

            public HandShakeRes.Msg.Builder clearField(Descriptors.FieldDescriptor field) {
                return (HandShakeRes.Msg.Builder)super.clearField(field);
            }

            public HandShakeRes.Msg.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (HandShakeRes.Msg.Builder)super.clearOneof(oneof);
            }

            public HandShakeRes.Msg.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (HandShakeRes.Msg.Builder)super.setRepeatedField(field, index, value);
            }

            public HandShakeRes.Msg.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (HandShakeRes.Msg.Builder)super.addRepeatedField(field, value);
            }

            public HandShakeRes.Msg.Builder mergeFrom(Message other) {
                if(other instanceof HandShakeRes.Msg) {
                    return this.mergeFrom((HandShakeRes.Msg)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public HandShakeRes.Msg.Builder mergeFrom(HandShakeRes.Msg other) {
                if(other == HandShakeRes.Msg.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.getExpireTime() != 0L) {
                        this.setExpireTime(other.getExpireTime());
                    }

                    if(other.getHeartbeatInterval() != 0) {
                        this.setHeartbeatInterval(other.getHeartbeatInterval());
                    }

                    if(other.getKcpRetryNum() != 0) {
                        this.setKcpRetryNum(other.getKcpRetryNum());
                    }

                    if(other.getFixedChannel() != 0) {
                        this.setFixedChannel(other.getFixedChannel());
                    }

                    if(other.getKcpRetryTimeMs() != 0) {
                        this.setKcpRetryTimeMs(other.getKcpRetryTimeMs());
                    }

                    if(other.getHeartbeatOutTime() != 0) {
                        this.setHeartbeatOutTime(other.getHeartbeatOutTime());
                    }

                    if(other.getMsgOutTime() != 0) {
                        this.setMsgOutTime(other.getMsgOutTime());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public HandShakeRes.Msg.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Msg parsedMessage = null;

                try {
                    parsedMessage = (HandShakeRes.Msg)HandShakeRes.Msg.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (HandShakeRes.Msg)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if(parsedMessage != null) {
                        this.mergeFrom((HandShakeRes.Msg)parsedMessage);
                    }

                }

                return this;
            }

            public long getExpireTime() {
                return this.expireTime_;
            }

            public HandShakeRes.Msg.Builder setExpireTime(long value) {
                this.expireTime_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearExpireTime() {
                this.expireTime_ = 0L;
                this.onChanged();
                return this;
            }

            public int getHeartbeatInterval() {
                return this.heartbeatInterval_;
            }

            public HandShakeRes.Msg.Builder setHeartbeatInterval(int value) {
                this.heartbeatInterval_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearHeartbeatInterval() {
                this.heartbeatInterval_ = 0;
                this.onChanged();
                return this;
            }

            public int getKcpRetryNum() {
                return this.kcpRetryNum_;
            }

            public HandShakeRes.Msg.Builder setKcpRetryNum(int value) {
                this.kcpRetryNum_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearKcpRetryNum() {
                this.kcpRetryNum_ = 0;
                this.onChanged();
                return this;
            }


            public int getFixedChannel() {
                return this.fixedChannel_;
            }

            public HandShakeRes.Msg.Builder setFixedChannel(int value) {
                this.fixedChannel_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearFixedChannel() {
                this.fixedChannel_ = 0;
                this.onChanged();
                return this;
            }

            public int getKcpRetryTimeMs() {
                return this.kcpRetryTimeMs_;
            }

            public HandShakeRes.Msg.Builder setKcpRetryTimeMs(int value) {
                this.kcpRetryTimeMs_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearKcpRetryTimeMs() {
                this.kcpRetryTimeMs_ = 0;
                this.onChanged();
                return this;
            }

            public int getHeartbeatOutTime() {
                return this.heartbeatOutTime_;
            }

            public HandShakeRes.Msg.Builder setHeartbeatOutTime(int value) {
                this.heartbeatOutTime_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearHeartbeatOutTime() {
                this.heartbeatOutTime_ = 0;
                this.onChanged();
                return this;
            }

            public int getMsgOutTime() {
                return this.msgOutTime_;
            }

            public HandShakeRes.Msg.Builder setMsgOutTime(int value) {
                this.msgOutTime_ = value;
                this.onChanged();
                return this;
            }

            public HandShakeRes.Msg.Builder clearMsgOutTime() {
                this.msgOutTime_ = 0;
                this.onChanged();
                return this;
            }


            public final HandShakeRes.Msg.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public final HandShakeRes.Msg.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (HandShakeRes.Msg.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }


    public interface MsgOrBuilder extends MessageOrBuilder {
        long getExpireTime();

        int getHeartbeatInterval();

        int getKcpRetryNum();

        int getFixedChannel();

        int getKcpRetryTimeMs();

        int getHeartbeatOutTime();

        int getMsgOutTime();
    }
}
