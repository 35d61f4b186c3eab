/*
 * Defines a command that carries only an app name read from JSON. Its body starts as the empty
 * string, and the app name is parceled after the base fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class QueryCommand extends BaseCommand implements Parcelable {

    private String app;

    private QueryCommand(String app) {
        super("");
        this.app = app;
    }

    /**
     * Returns null when "app" is missing or empty, since optString then yields an empty string;
     * for example, {"app":""} gives null, while {"app":"x"} gives a command with app "x".
     */
    public static QueryCommand fromJson(JSONObject json) {
        QueryCommand command = null;
        try {
            String app = json.optString("app");
            if (!TextUtils.isEmpty(app)) {
                command = new QueryCommand(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.app);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QueryCommand> CREATOR = new Creator<QueryCommand>() {
        @Override
        public QueryCommand createFromParcel(Parcel source) {
            return new QueryCommand(source);
        }

        @Override
        public QueryCommand[] newArray(int size) {
            return new QueryCommand[size];
        }
    };

    protected QueryCommand(Parcel in) {
        super(in);
        this.app = in.readString();
    }
}
