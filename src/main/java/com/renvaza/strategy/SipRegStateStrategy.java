package com.renvaza.strategy;

import com.renvaza.common.sip.SipStatusManager;

/**
 * Follows the SIP registration of the logged-in account: a successful registration makes the line idle
 * (ready for calls); a failure, a 403 (the account is refused until it logs in again) or a lost network
 * marks it unregistered. release() forgets the account's state at logout/close.
 */
public class SipRegStateStrategy {
    private static final SipRegStateStrategy INSTANCE = new SipRegStateStrategy();

    private boolean registered;
    private boolean forbidden;
    private int failures;

    public static SipRegStateStrategy getInstance() {
        return INSTANCE;
    }

    public synchronized void onRegResult(boolean success, boolean forbidden) {
        this.registered = success;
        this.forbidden = forbidden;
        failures = success ? 0 : failures + 1;
        SipStatusManager.getInstance().setCurrentSipStatus(
                success ? SipStatusManager.SipStatus.IDLE : SipStatusManager.SipStatus.UNREGISTERED);
    }

    public synchronized void onNetworkLost() {
        registered = false;
        SipStatusManager.getInstance().setCurrentSipStatus(SipStatusManager.SipStatus.UNREGISTERED);
    }

    public synchronized void release() {
        registered = false;
        forbidden = false;
        failures = 0;
    }
}
