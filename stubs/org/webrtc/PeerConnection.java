// Stand-in for the WebRTC native engine's Java API (org.webrtc, a custom fork that no registry serves).
// Only what the project's code calls; grows as the RTC files come back.
package org.webrtc;

public class PeerConnection {
    /** A STUN or TURN server. */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }
}
