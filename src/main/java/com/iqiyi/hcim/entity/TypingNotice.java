/*
 * Defines a notice that starts with an empty body and adds nothing to BaseNotice; its type,
 * content and parcel layout all come from the parent class.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TypingNotice extends BaseNotice implements Parcelable {

    public TypingNotice() {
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

    public static final Creator<TypingNotice> CREATOR = new Creator<TypingNotice>() {
        @Override
        public TypingNotice createFromParcel(Parcel source) {
            return new TypingNotice(source);
        }

        @Override
        public TypingNotice[] newArray(int size) {
            return new TypingNotice[size];
        }
    };

    /**
     * Restores the inherited fields in BaseNotice's read order.
     */
    protected TypingNotice(Parcel in) {
        super(in);
    }
}
