/*
 * Process-wide singleton that holds one reference for each kind of call manager (group, peer,
 * peer-to-group SIP and voice), so other code can reach the current one. Each kind has its own
 * get, set and unset methods. A getter returns null until its manager is set and again after it is
 * unset.
 */
package com.renvaza.api;

public class RTCManagerContainer {

    private RTCGroupCallManager mGroupCallManager;
    private RTCPeerCallManager mPeerCallManager;
    private RTCPeerCallGroupSipManager mPeerCallGroupSipManager;
    private RTCVoiceCallManager mVoiceCallManager;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static RTCManagerContainer ourInstance = new RTCManagerContainer();

    public static RTCManagerContainer getInstance() {
        return ourInstance;
    }

    private RTCManagerContainer() {
    }

    public RTCGroupCallManager getGroupManager(){
        return mGroupCallManager;
    }

    public RTCPeerCallGroupSipManager getPeerCallGroupSipManager() {
        return mPeerCallGroupSipManager;
    }

    public RTCPeerCallManager getPeerManager(){
        return mPeerCallManager;
    }

    public RTCVoiceCallManager getVoiceCallManager() {
        return mVoiceCallManager;
    }

    /**
     * Replaces any earlier group manager without telling it.
     */
    public void setGroupManager(RTCGroupCallManager groupManager) {
        this.mGroupCallManager = groupManager;
    }

    public void setPeerCallGroupSipManager(RTCPeerCallGroupSipManager peerCallGroupSipManager) {
        this.mPeerCallGroupSipManager = peerCallGroupSipManager;
    }

    public void setPeerManager(RTCPeerCallManager peerManager) {
        this.mPeerCallManager = peerManager;
    }

    public void setVoiceCallManager(RTCVoiceCallManager mVoiceCallManager) {
        this.mVoiceCallManager = mVoiceCallManager;
    }

    /**
     * Only drops the reference; the manager itself is not stopped or released here.
     */
    public void unsetGroupManager() {
        this.mGroupCallManager = null;
    }

    public void unsetPeerCallGroupSipManager() {
        this.mPeerCallGroupSipManager = null;
    }

    public void unsetPeerManager(){
        this.mPeerCallManager = null;
    }

    public void unsetVoiceCallManager() {
        this.mVoiceCallManager = null;
    }
}
