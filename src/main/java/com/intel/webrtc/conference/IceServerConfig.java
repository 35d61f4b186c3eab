/*
 * Makes the inherited ICE server getter and setter public in this package, with both calls passed
 * straight to ClientConfiguration.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.ClientConfiguration;
import com.intel.webrtc.base.InvalidTokenException;

import java.util.List;

import org.webrtc.PeerConnection;

public class IceServerConfig extends ClientConfiguration {
  @Override
  public List<PeerConnection.IceServer> getIceServers() {
    return super.getIceServers();
  }

  @Override
  public void setIceServers(List<PeerConnection.IceServer> servers)
      throws InvalidTokenException {
    super.setIceServers(servers);
  }
}
