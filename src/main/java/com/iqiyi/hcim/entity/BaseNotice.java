/*
 * Defines a notice: a BaseMessage that always reports the CUSTOM type with wire name "notice",
 * keeps the body given at construction, and adds a content string that is parceled after the
 * inherited fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseNotice extends BaseMessage implements Parcelable {

    private String content;

    public BaseNotice(String body) {
        super(body);
    }

    public String getContent() {
        return content;
    }

    public BaseNotice setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Ignores the stored type field and returns CUSTOM after setting its wire name to "notice" on
     * that shared constant, so CUSTOM's wire name reads "notice" everywhere afterward.
     */
    @Override
    public MessageType getType() {
        return MessageType.CUSTOM.setWireName("notice");
    }

    // The body of a notice cannot be replaced
    @Override
    public BaseMessage setBody(String body) {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseNotice> CREATOR = new Creator<BaseNotice>() {
        @Override
        public BaseNotice createFromParcel(Parcel source) {
            return new BaseNotice(source);
        }

        @Override
        public BaseNotice[] newArray(int size) {
            return new BaseNotice[size];
        }
    };

    /**
     * Reads content after the base fields, matching the order that writeToParcel used.
     */
    protected BaseNotice(Parcel in) {
        super(in);
        this.content = in.readString();
    }
}
