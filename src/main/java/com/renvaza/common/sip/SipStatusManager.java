package com.renvaza.common.sip;

/**
 * The process-wide call state the SIP side answers with: idle, in a 1:1 call (BUSY), in a group
 * call (GROUPBUSY) or not registered.
 */
public class SipStatusManager {
    public enum SipStatus { IDLE, BUSY, GROUPBUSY, UNREGISTERED }

    private static final SipStatusManager instance = new SipStatusManager();
    private volatile SipStatus currentSipStatus = SipStatus.UNREGISTERED;

    private SipStatusManager() {
    }

    public static SipStatusManager getInstance() {
        return instance;
    }

    public SipStatus getCurrentSipStatus() {
        return currentSipStatus;
    }

    public void setCurrentSipStatus(SipStatus status) {
        currentSipStatus = status;
    }

    /** Back to idle. */
    public void clearSipStatus() {
        currentSipStatus = SipStatus.IDLE;
    }

    /** In a call of either kind. */
    public boolean isBusy() {
        return currentSipStatus == SipStatus.BUSY || currentSipStatus == SipStatus.GROUPBUSY;
    }
}
