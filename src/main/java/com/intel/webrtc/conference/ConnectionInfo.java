/*
 * Carries a stream's label and id; only code in this package sets them, and only the id has a
 * getter.
 */
package com.intel.webrtc.conference;

/**
 * Connection information.
 */
public class ConnectionInfo {
    private String label;
    private String streamId;
    
    ConnectionInfo(){
    }
    
    @SuppressWarnings("javadoc")
    public String getStreamId() {
        return streamId;
    }
    
    @SuppressWarnings("javadoc")
    void setLabel(String label) {
        this.label = label;
    }
    
    @SuppressWarnings("javadoc")
    void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}
