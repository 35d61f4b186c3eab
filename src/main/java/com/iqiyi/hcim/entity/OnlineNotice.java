/*
 * Defines a notice whose body is the text of a JSON object and whose payload is the OnlineDevice
 * parsed from that object; the payload is parceled as a Serializable after the BaseNotice fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OnlineNotice extends BaseNotice implements Parcelable {

    private OnlineDevice payload;

    public OnlineNotice(String body, OnlineDevice payload) {
        super(body);
        this.payload = payload;
    }

    /**
     * Has no exception handling, so a failure inside OnlineDevice.parse propagates to the caller;
     * the body is set through the constructor, not through the no-op setBody.
     */
    public static OnlineNotice fromJson(JSONObject json) {
        OnlineDevice payload = OnlineDevice.parse(json);
        return new OnlineNotice(json.toString(), payload);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnlineNotice> CREATOR = new Creator<OnlineNotice>() {
        @Override
        public OnlineNotice createFromParcel(Parcel source) {
            return new OnlineNotice(source);
        }

        @Override
        public OnlineNotice[] newArray(int size) {
            return new OnlineNotice[size];
        }
    };

    protected OnlineNotice(Parcel in) {
        super(in);
        this.payload = (OnlineDevice) in.readSerializable();
    }
}
