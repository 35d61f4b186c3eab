/*
 * Defines a command built from a JSON object. The whole JSON text becomes the body, and an
 * OnlineDevice parsed from the same JSON becomes the payload, which is parceled as a Serializable
 * after the base fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class KickoffCommand extends BaseCommand implements Parcelable {

    private OnlineDevice payload;

    private KickoffCommand(String body, OnlineDevice payload) {
        super(body);
        this.payload = payload;

    }

    /**
     * Returns null when the parsed device id is null or empty, or when parsing throws; the
     * exception is printed, not rethrown.
     */
    public static KickoffCommand fromJson(JSONObject json) {
        KickoffCommand command = null;
        try {
            OnlineDevice payload = OnlineDevice.parse(json);
            if (!TextUtils.isEmpty(payload.getDeviceId())) {
                command = new KickoffCommand(json.toString(), payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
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

    public static final Creator<KickoffCommand> CREATOR = new Creator<KickoffCommand>() {
        @Override
        public KickoffCommand createFromParcel(Parcel source) {
            return new KickoffCommand(source);
        }

        @Override
        public KickoffCommand[] newArray(int size) {
            return new KickoffCommand[size];
        }
    };

    protected KickoffCommand(Parcel in) {
        super(in);
        // Reads the payload last, after super(in) has consumed the base fields, matching the write
        // order.
        this.payload = (OnlineDevice) in.readSerializable();
    }
}
