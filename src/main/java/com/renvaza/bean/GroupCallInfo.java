/*
 * Holds one group call invite in public fields; each setter only assigns its field, so the object
 * can be filled through the setters or the fields directly. Nothing is checked or defaulted, so
 * strings stay null and flags false until they are set.
 */
package com.renvaza.bean;

/**
 * A group call invite as the SIP channel received it: the room, who invites, the group and its members.
 */
public class GroupCallInfo {
    public String roomId;
    public String peerId;
    public String peerName;
    public String callId;
    public boolean audioOnly;
    public String groupId;
    public String creatorId;
    public boolean shareScreen;
    /**
     * members stays one raw string; nothing in this class splits or parses it.
     */
    public String members;
    public String ptMessage;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setShareScreen(boolean shareScreen) {
        this.shareScreen = shareScreen;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setPtMessage(String ptMessage) {
        this.ptMessage = ptMessage;
    }
}
