package com.intel.webrtc.base;

import org.webrtc.PeerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by the clients: the ICE (STUN/TURN) servers peer connections use.
 */
public class ClientConfiguration {
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    public List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }

    /** A null list is refused. */
    public void setIceServers(List<PeerConnection.IceServer> servers) throws InvalidTokenException {
        if (servers == null) {
            throw new InvalidTokenException("ICE servers must not be null.");
        }
        this.iceServers = new ArrayList<>(servers);
    }
}
