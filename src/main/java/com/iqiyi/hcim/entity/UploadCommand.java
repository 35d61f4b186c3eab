/*
 * A BaseCommand subtype that adds no fields and only supplies the Parcelable plumbing. Writing and
 * reading both go through BaseCommand, so the parcel layout is whatever BaseCommand writes and
 * then reads back in its Parcel constructor.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadCommand extends BaseCommand implements Parcelable {

    public UploadCommand() {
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

    protected UploadCommand(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<UploadCommand> CREATOR = new Parcelable.Creator<UploadCommand>() {
        @Override
        public UploadCommand createFromParcel(Parcel source) {
            return new UploadCommand(source);
        }

        @Override
        public UploadCommand[] newArray(int size) {
            return new UploadCommand[size];
        }
    };
}
