/*
 * Defines a command subtype that adds no fields of its own. Its body is whatever string the caller
 * passes, and parceling defers entirely to BaseCommand and BaseMessage.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteCommand extends BaseCommand implements Parcelable {

    public DeleteCommand(String body) {
        super(body);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeleteCommand> CREATOR = new Creator<DeleteCommand>() {
        @Override
        public DeleteCommand createFromParcel(Parcel source) {
            return new DeleteCommand(source);
        }

        @Override
        public DeleteCommand[] newArray(int size) {
            return new DeleteCommand[size];
        }
    };

    /**
     * Reads only the inherited fields, mirroring writeToParcel.
     */
    protected DeleteCommand(Parcel in) {
        super(in);
    }
}
