/*
 * Defines a notice built from a JSON object. It keeps the JSON text as its body and an
 * OnlineDevice parsed from it as a payload, which is parceled as a Serializable after the
 * BaseNotice fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OfflineNotice extends BaseNotice implements Parcelable {

    private OnlineDevice payload;

    public OfflineNotice(String body, OnlineDevice payload) {
        super(body);
        this.payload = payload;
    }

    /**
     * Unlike the command factories, this one has no try block, so any exception from parsing
     * reaches the caller instead of producing null.
     */
    public static OfflineNotice fromJson(JSONObject json) {
        OnlineDevice payload = OnlineDevice.parse(json);
        return new OfflineNotice(json.toString(), payload);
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

    public static final Creator<OfflineNotice> CREATOR = new Creator<OfflineNotice>() {
        @Override
        public OfflineNotice createFromParcel(Parcel source) {
            return new OfflineNotice(source);
        }

        @Override
        public OfflineNotice[] newArray(int size) {
            return new OfflineNotice[size];
        }
    };

    protected OfflineNotice(Parcel in) {
        super(in);
        this.payload = (OnlineDevice) in.readSerializable();
    }
}
