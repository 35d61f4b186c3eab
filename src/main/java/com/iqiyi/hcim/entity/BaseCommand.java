/*
 * Defines the base type for commands: a BaseMessage that adds no fields, so parceling writes and
 * reads just the inherited message fields through the superclass.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseCommand extends BaseMessage implements Parcelable {

    public BaseCommand(String body) {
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

    /**
     * Rebuilds a BaseCommand from a parcel that writeToParcel produced, reading only the inherited
     * fields.
     */
    public static final Creator<BaseCommand> CREATOR = new Creator<BaseCommand>() {
        @Override
        public BaseCommand createFromParcel(Parcel source) {
            return new BaseCommand(source);
        }

        @Override
        public BaseCommand[] newArray(int size) {
            return new BaseCommand[size];
        }
    };

    protected BaseCommand(Parcel in) {
        super(in);
    }
}
