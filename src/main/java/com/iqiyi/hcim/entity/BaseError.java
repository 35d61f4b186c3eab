/*
 * Models an error that carries one text message. The setter returns the instance for chaining,
 * toString yields the message itself (null when unset), and parceling moves that single string.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseError implements Parcelable, Serializable {

    private String message;

    public String getMessage() {
        return message;
    }

    public BaseError setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
    }

    public BaseError() {
    }

    /**
     * Reads the one string that writeToParcel wrote, so the two must stay in step if fields are
     * added.
     */
    protected BaseError(Parcel in) {
        this.message = in.readString();
    }

    public static final Creator<BaseError> CREATOR = new Creator<BaseError>() {
        @Override
        public BaseError createFromParcel(Parcel source) {
            return new BaseError(source);
        }

        @Override
        public BaseError[] newArray(int size) {
            return new BaseError[size];
        }
    };
}
