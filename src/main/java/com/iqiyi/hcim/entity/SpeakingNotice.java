/*
 * Defines a notice with an empty body and no fields beyond BaseNotice, so it reports the CUSTOM
 * "notice" type and parcels exactly what BaseNotice writes.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeakingNotice extends BaseNotice implements Parcelable {

    public SpeakingNotice() {
        super("");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeakingNotice> CREATOR = new Creator<SpeakingNotice>() {
        @Override
        public SpeakingNotice createFromParcel(Parcel source) {
            return new SpeakingNotice(source);
        }

        @Override
        public SpeakingNotice[] newArray(int size) {
            return new SpeakingNotice[size];
        }
    };

    /**
     * Reads back only the BaseNotice fields, including content.
     */
    protected SpeakingNotice(Parcel in) {
        super(in);
    }
}
