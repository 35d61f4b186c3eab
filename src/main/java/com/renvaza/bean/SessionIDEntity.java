package com.renvaza.bean;

/**
 * The session a room id maps to: its id and the room type.
 */
public class SessionIDEntity {
    private final String sessionId;
    private final int sessionType;

    public SessionIDEntity(String sessionId, int sessionType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }
}
