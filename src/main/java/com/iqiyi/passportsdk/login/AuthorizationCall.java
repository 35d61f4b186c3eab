package com.iqiyi.passportsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to authorize a login for another page or app, handed to AuthorizationActivity as
 * the extra "INTENT_LOGINCALL": type (1 web URL, 3 interflow), its url, the loginType shown,
 * the calling packageName, a message, and the calling app's name and avatarUrl.
 */
public class AuthorizationCall implements Parcelable {
    public int type;
    public String url;
    public int loginType;
    public String packageName;
    public String message;
    public String name;
    public String avatarUrl;

    public AuthorizationCall() {
    }

    protected AuthorizationCall(Parcel in) {
        type = in.readInt();
        url = in.readString();
        loginType = in.readInt();
        packageName = in.readString();
        message = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeInt(loginType);
        dest.writeString(packageName);
        dest.writeString(message);
        dest.writeString(name);
        dest.writeString(avatarUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorizationCall> CREATOR = new Creator<AuthorizationCall>() {
        @Override
        public AuthorizationCall createFromParcel(Parcel in) {
            return new AuthorizationCall(in);
        }

        @Override
        public AuthorizationCall[] newArray(int size) {
            return new AuthorizationCall[size];
        }
    };
}
