/*
 * Carries a cross-process call's target name, method name and argument bundle as a Parcelable.
 * CREATOR rebuilds it on the receiving side through the Parcel constructor, which reads the fields
 * in the order writeToParcel writes them.
 */
package com.iqiyi.cable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cross-process call: the target, the method and its arguments.
 */
public class IPCInvocation implements Parcelable {
    private final String target;
    private final String method;
    private final Bundle args;

    public IPCInvocation(String target, String method, Bundle args) {
        this.target = target;
        this.method = method;
        // A null args becomes an empty Bundle, so getArgs never returns null.
        this.args = args == null ? new Bundle() : args;
    }

    protected IPCInvocation(Parcel in) {
        target = in.readString();
        method = in.readString();
        // Reading with this class's loader lets the bundle unparcel its own Parcelable values; a
        // null bundle becomes empty, as in the other constructor.
        Bundle bundle = in.readBundle(IPCInvocation.class.getClassLoader());
        args = bundle == null ? new Bundle() : bundle;
    }

    public String getTarget() {
        return target;
    }

    public String getMethod() {
        return method;
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, or every field would be read into the
        // wrong place.
        dest.writeString(target);
        dest.writeString(method);
        dest.writeBundle(args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IPCInvocation> CREATOR = new Creator<IPCInvocation>() {
        @Override
        public IPCInvocation createFromParcel(Parcel in) {
            return new IPCInvocation(in);
        }

        @Override
        public IPCInvocation[] newArray(int size) {
            return new IPCInvocation[size];
        }
    };
}
