/*
 * Holds one 1:1 call invite in public fields with setters that only assign, so unset strings are
 * null and unset flags are false.
 */
package com.renvaza.bean;

/**
 * A peer (1:1) call invite as the SIP channel received it.
 */
public class PeerCallInfo {
    public String peerId;
    public String peerName;
    /**
     * The pincode is stored as given; this class does not tie it to the projection flag.
     */
    public String projectionPincode;
    public boolean useVideo;
    public boolean shareScreen;
    public boolean projection;
    public String peerCodecPrefInfo;

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setProjectionPincode(String projectionPincode) {
        this.projectionPincode = projectionPincode;
    }

    public void setUseVideo(boolean useVideo) {
        this.useVideo = useVideo;
    }

    public void setShareScreen(boolean shareScreen) {
        this.shareScreen = shareScreen;
    }

    public void setProjection(boolean projection) {
        this.projection = projection;
    }

    public void setPeerCodecPrefInfo(String peerCodecPrefInfo) {
        this.peerCodecPrefInfo = peerCodecPrefInfo;
    }
}
