/*
 * Defines a command that revokes a message, built from the "revoke" object of incoming JSON. The
 * revoked message's id is kept in its own field, the sender and target go into the inherited from,
 * to and groupId fields, and the privacy number is mapped onto Visibility by position. Parceling
 * appends the revoke time and that id after the base fields.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class RevokeCommand extends BaseCommand implements Parcelable {

    private long revokeTime;
    private String messageId3;

    public RevokeCommand(String messageId) {
        super("");
        this.messageId3 = messageId;
    }

    /**
     * Returns null when the "revoke" object or its messageId is missing. A group target wins over
     * a user target: {"groupId":12} sets both to and groupId to "12", {"userId":5} sets to "5" and
     * groupId "", and with neither key both stay empty.
     */
    public static RevokeCommand fromJson(JSONObject json) {
        RevokeCommand command = null;
        try {
            JSONObject revoke = json.optJSONObject("revoke");
            int privacy = revoke.optInt("privacy");
            String from = revoke.optString("from");
            String messageId = revoke.optString("messageId");
            if (TextUtils.isEmpty(messageId)) {
                return null;
            }
            String to = "";
            String groupId = "";
            if (!revoke.isNull("groupId")) {
                groupId = String.valueOf(revoke.optLong("groupId"));
                to = groupId;
            } else if (!revoke.isNull("userId")) {
                to = String.valueOf(revoke.optLong("userId"));
            }
            command = new RevokeCommand(messageId);
            command.setFrom(from).setTo(to).setGroupId(groupId).setVisibility(toVisibility(privacy));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    /**
     * Maps privacy by enum position, 0 to PUBLIC and 1 to PRIVATE, and returns null for 2 or more;
     * a missing privacy reads as 0 through optInt.
     */
    private static Visibility toVisibility(int privacy) {
        if (privacy >= Visibility.values().length) {
            return null;
        }
        return Visibility.values()[privacy];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.revokeTime);
        dest.writeString(this.messageId3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RevokeCommand> CREATOR = new Creator<RevokeCommand>() {
        @Override
        public RevokeCommand createFromParcel(Parcel source) {
            return new RevokeCommand(source);
        }

        @Override
        public RevokeCommand[] newArray(int size) {
            return new RevokeCommand[size];
        }
    };

    protected RevokeCommand(Parcel in) {
        super(in);
        this.revokeTime = in.readLong();
        this.messageId3 = in.readString();
    }
}
