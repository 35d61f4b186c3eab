package com.renvaza.call;

import com.renvaza.bean.SessionIDEntity;

/**
 * The process-wide call session: the session id the host mapped the current room to. reset() ends it when
 * the call manager is destroyed.
 */
public class CallSessionManager {
    private static final CallSessionManager INSTANCE = new CallSessionManager();

    private SessionIDEntity session;

    public static CallSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        session = null;
    }
}
