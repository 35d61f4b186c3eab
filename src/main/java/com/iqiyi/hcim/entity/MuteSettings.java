/*
 * Holds a user's mute and push preferences and converts them between server JSON and a local form
 * in which accounts lack their domain. parse strips everything from "@" onward in each muted user
 * and group entry. toJson appends the domain back and leaves out any field that is still unset.
 * Unset means null for strings and collections and -1 for pushable and detail.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuteSettings {

    private String userName;
    private int pushable;
    private int detail;
    private String muteTime;
    private Collection<String> muteUsers;
    private Collection<String> muteGroups;

    {
        // -1 marks pushable and detail as unset, and toJson omits them. Any other value, including
        // 0, is sent.
        pushable = -1;
        detail = -1;
    }




    public static MuteSettings parse(JSONObject json) {
        MuteSettings item = new MuteSettings();

        // Keys that are absent or JSON null leave their fields unset, so when a parsed object is
        // written again by toJson those fields are dropped too.
        if (!json.isNull("userName")) {
            item.setUserName(json.optString("userName"));
        }
        if (!json.isNull("pushable")) {
            item.setPushable(json.optInt("pushable"));
        }


        if (!json.isNull("detail")) {
            item.setDetail(json.optInt("detail"));
        }
        if (!json.isNull("muteTime")) {
            item.setMuteTime(json.optString("muteTime"));
        }
        if (!json.isNull("muteUsers")) {
            item.setMuteUsers(parseAccountList(json.optJSONArray("muteUsers")));
        }


        if (!json.isNull("muteGroups")) {
            item.setMuteGroups(parseAccountList(json.optJSONArray("muteGroups")));
        }


        return item;
    }


    // Strips the domain part after "@" from each account
    private static Collection<String> parseAccountList(JSONArray arrJson) {
        // Each entry must contain "@". For example, "user1@host" becomes "user1". An empty array
        // gives an empty list.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arrJson.length(); ++i) {
            String username = arrJson.optString(i);
            list.add(username.substring(0, username.indexOf("@")));
        }

        return list;
    }



    public MuteSettings setUserName(String userName) {
        this.userName = userName;
        return this;
    }



    /**
     * Passing -1 makes the value unset again, since toJson treats -1 as absent.
     */
    public void setPushable(int pushable) {
        this.pushable = pushable;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public void setMuteTime(String muteTime) {
        this.muteTime = muteTime;
    }

    public void setMuteUsers(Collection<String> muteUsers) {
        this.muteUsers = muteUsers;
    }

    public void setMuteGroups(Collection<String> muteGroups) {
        this.muteGroups = muteGroups;
    }

    /**
     * Returns null if building the JSON throws. Muted users are rebuilt as name + "@" + domain, so
     * "user1" with domain "host" round-trips to "user1@host".
     */
    public String toJson(String domain) {

        try {
            JSONObject json = new JSONObject();
            if (userName != null) {
                json.put("userName", userName);
            }


            if (pushable != -1) {
                json.put("pushable", pushable);
            }


            if (detail != -1) {
                json.put("detail", detail);
            }
            if (muteTime != null) {
                json.put("muteTime", muteTime);
            }

            if (muteUsers != null) {
                List<String> list = new ArrayList<>();
                for (String username : muteUsers) {
                    list.add(username + "@" + domain);
                }
                json.put("muteUsers", new JSONArray(list));
            }
            if (muteGroups != null) {
                List<String> list = new ArrayList<>();
                for (String groupname : muteGroups) {
                    list.add(groupname + ""+  domain);
                }
                json.put("muteGroups", new JSONArray(list));
            }


            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

}
