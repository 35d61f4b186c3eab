/*
 * Holds the common state of a chat message, command or notice: addressing, ids, timestamps, type
 * enums and delivery flags. Setters return the same instance so calls can be chained, and getters
 * return the fields as stored, except getAtList. The object moves between processes as a
 * Parcelable. writeToParcel emits the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order, with the three enums carried as ordinals. Subclasses append their
 * own fields after these and read them back after calling super(in).
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseMessage implements Parcelable, Serializable {
    protected long date;
    protected String body;
    protected String hint;
    protected String from;
    protected String to;
    protected String messageId;
    protected String groupId;
    protected MessageType type;
    protected Visibility visibility;
    protected SessionType sessionType;
    protected String pushSwitch;

    protected List<String> atList;
    protected long queueDate;
    protected long storeId;
    protected int storeStatus;
    protected long receiptTime;
    protected long syncDate;
    protected int sendStatus;
    protected int encryptType;
    protected String receiptType;
    protected int requestType;

    protected boolean fromCloudStore;

    public BaseMessage setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Every message starts with push switched "on"; other fields keep their Java defaults (null,
     * 0, false) until set.
     */
    public BaseMessage(String body) {
        this.body = body;
        this.pushSwitch = "on";
    }

    public String getHint() {
        return hint;
    }

    public BaseMessage setHint(String hint) {
        this.hint = hint;
        return this;
    }

    /**
     * Returns false for both a null and an empty group id, since TextUtils.isEmpty covers both.
     */
    public boolean hasGroupId() {
        return !TextUtils.isEmpty(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public BaseMessage setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public MessageType getType() {
        return type;
    }

    public BaseMessage setType(MessageType type) {
        this.type = type;
        return this;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public BaseMessage setVisibility(Visibility visibility) {
        this.visibility = visibility;
        return this;
    }

    public long getDate() {
        return date;
    }

    public BaseMessage setDate(long date) {
        this.date = date;
        return this;
    }

    public String getBody() {
        return body;
    }

    public String getTo() {
        return to;
    }

    public BaseMessage setTo(String to) {
        this.to = to;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public BaseMessage setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public BaseMessage setFrom(String from) {
        this.from = from;
        return this;
    }

    public long getQueueDate() {
        return queueDate;
    }

    public BaseMessage setQueueDate(long queueDate) {
        this.queueDate = queueDate;
        return this;
    }

    public long getStoreId() {
        return storeId;
    }

    public BaseMessage setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    /**
     * Creates and stores an empty list on first access, so callers never get null, and items they
     * add to the returned list stay on this message.
     */
    public List<String> getAtList() {
        if (atList == null) {
            atList = new ArrayList<>();
        }
        return atList;
    }

    /**
     * Stores the given list reference as is; a null argument is replaced by a fresh empty list on
     * the next getAtList call.
     */
    public BaseMessage setAtList(List<String> atList) {
        this.atList = atList;
        return this;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public BaseMessage setSendStatus(int status) {
        this.sendStatus = status;
        return this;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public BaseMessage setEncryptType(int encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public BaseMessage setFromCloudStore(boolean fromCloudStore) {
        this.fromCloudStore = fromCloudStore;
        return this;
    }

    public String getPushSwitch() {
        return pushSwitch;
    }

    public BaseMessage setPushSwitch(String pushSwitch) {
        this.pushSwitch = pushSwitch;
        return this;
    }

    public long getSyncDate() {
        return syncDate;
    }

    public BaseMessage setSyncDate(long syncDate) {
        this.syncDate = syncDate;
        return this;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public BaseMessage setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public BaseMessage setReceiptType(String receiptType) {
        this.receiptType = receiptType;
        return this;
    }

    /**
     * The wire request type (2 marks a sync request).
     */
    public int getRequestType() {
        return requestType;
    }

    public BaseMessage setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    @Override
    public String toString() {
        // Builds a debug string. The body is read through getBody, so subclasses that compute
        // their body, such as ReceiptMessage, show the computed value.
        return "BaseMessage{" +
                "atList=" + atList +
                ", date=" + date +
                ", body='" + getBody() + '\'' +
                ", hint='" + hint + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", messageId='" + messageId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", type='" + type + '\'' +
                ", sessionType='" + sessionType + '\'' +
                ", pushSwitch='" + pushSwitch + '\'' +
                ", queueDate=" + queueDate +
                ", storeId=" + storeId +
                ", storeStatus=" + storeStatus +
                ", sendStatus=" + sendStatus +
                ", encryptType=" + encryptType +
                ", isFromCloudStore=" + fromCloudStore +
                ", receiptType=" + receiptTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.date);
        dest.writeString(this.body);
        dest.writeString(this.hint);
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.messageId);
        dest.writeString(this.groupId);
        // Enums are written as their ordinal, -1 standing for null
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.sessionType == null ? -1 : this.sessionType.ordinal());
        dest.writeInt(this.visibility == null ? -1 : this.visibility.ordinal());
        dest.writeString(this.pushSwitch);
        dest.writeLong(this.queueDate);
        dest.writeLong(this.storeId);
        dest.writeInt(this.storeStatus);
        // writeStringList records a null list distinctly from an empty one, and
        // createStringArrayList returns null for it on the read side, so a never-touched atList
        // stays null.
        dest.writeStringList(this.atList);
        dest.writeInt(this.sendStatus);
        dest.writeInt(this.encryptType);
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte(this.fromCloudStore ? (byte) 1 : (byte) 0);
        dest.writeLong(this.receiptTime);
        dest.writeLong(this.syncDate);
        dest.writeString(this.receiptType);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch shifts every
     * later read.
     */
    protected BaseMessage(Parcel in) {
        this.date = in.readLong();
        this.body = in.readString();
        this.hint = in.readString();
        this.from = in.readString();
        this.to = in.readString();
        this.messageId = in.readString();
        this.groupId = in.readString();
        int tmpType = in.readInt();
        // An ordinal outside values() would throw ArrayIndexOutOfBoundsException, so the reading
        // side needs the same enum as the writer.
        this.type = tmpType == -1 ? null : MessageType.values()[tmpType];
        int tmpSessionType = in.readInt();
        this.sessionType = tmpSessionType == -1 ? null : SessionType.values()[tmpSessionType];
        int tmpVisibility = in.readInt();
        this.visibility = tmpVisibility == -1 ? null : Visibility.values()[tmpVisibility];
        this.pushSwitch = in.readString();
        this.queueDate = in.readLong();
        this.storeId = in.readLong();
        this.storeStatus = in.readInt();
        this.atList = in.createStringArrayList();
        this.sendStatus = in.readInt();
        this.encryptType = in.readInt();
        this.fromCloudStore = in.readByte() != 0;
        this.receiptTime = in.readLong();
        this.syncDate = in.readLong();
        this.receiptType = in.readString();
    }

    public static final Creator<BaseMessage> CREATOR = new Creator<BaseMessage>() {
        @Override
        public BaseMessage createFromParcel(Parcel source) {
            return new BaseMessage(source);
        }

        @Override
        public BaseMessage[] newArray(int size) {
            return new BaseMessage[size];
        }
    };

    public enum MessageType {
        UNKNOWN,
        CUSTOM,
        TEXT("txt"), IMAGE("img"), AUDIO, SIGHT, VIDEO,
        GIF, ALERT, VCARD, FILE, WEBCAM, MIX, RECEIPT, REDBAG;

        /**
         * Optional name used on the wire; constants declared without an argument leave it null.
         */
        private String wireName;

        private MessageType() {

        }

        private MessageType(String wireName) {
            this.wireName = wireName;
        }

        // Falls back to the lower-case constant name when no wire name is set
        public String getWireName() {
            // For example, TEXT gives "txt", while AUDIO, which has no wire name, gives "audio".
            if (TextUtils.isEmpty(wireName)) {
                return name().toLowerCase();
            }
            return wireName;
        }

        /**
         * Changes the wire name on the enum constant itself; since each constant is a single
         * shared instance, every later getWireName call on that constant sees the new name.
         */
        public MessageType setWireName(String wireName) {
            this.wireName = wireName;
            return this;
        }
    }

    public enum Visibility {
        PUBLIC, PRIVATE
    }

    public enum SessionType {
        chat, groupchat, sync
    }
}
