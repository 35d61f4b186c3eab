package com.renvaza.bean;

/**
 * A self call inside a SIP group (P2P self-call mode) as the SIP channel received it.
 */
public class PeerCallGroupSipInfo {
    public String roomId;
    public String peerId;
    public String peerName;
    public String callId;
    public boolean audioOnly;
    public String peerCodecPref;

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

    public void setPeerCodecPref(String peerCodecPref) {
        this.peerCodecPref = peerCodecPref;
    }
}
