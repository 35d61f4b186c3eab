/*
 * Carries a call's int result code and its data bundle back across processes as a Parcelable,
 * rebuilt through CREATOR and the Parcel constructor.
 */
package com.iqiyi.cable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to an IPCInvocation: a result code and its data.
 */
public class IPCInvokeResult implements Parcelable {
    private final int code;
    private final Bundle data;

    public IPCInvokeResult(int code, Bundle data) {
        this.code = code;
        // A null data becomes an empty Bundle, so getData never returns null.
        this.data = data == null ? new Bundle() : data;
    }

    protected IPCInvokeResult(Parcel in) {
        code = in.readInt();
        // A null bundle read from the parcel is also replaced by an empty one.
        Bundle bundle = in.readBundle(IPCInvokeResult.class.getClassLoader());
        data = bundle == null ? new Bundle() : bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The code must be written before the bundle, matching the Parcel constructor's read
        // order.
        dest.writeInt(code);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPCInvokeResult> CREATOR = new Creator<IPCInvokeResult>() {
        @Override
        public IPCInvokeResult createFromParcel(Parcel in) {
            return new IPCInvokeResult(in);
        }

        @Override
        public IPCInvokeResult[] newArray(int size) {
            return new IPCInvokeResult[size];
        }
    };
}
